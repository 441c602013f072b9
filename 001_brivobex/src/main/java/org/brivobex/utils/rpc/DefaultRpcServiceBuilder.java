/*
 * Builds the server-side description of a service from an interface and an instance, and executes
 * calls against it. build checks that an interface and a non-null instance are given and creates a
 * ServiceMeta. ServiceMeta names the service from its RpcService annotation or the interface's
 * fully qualified name, and indexes every RpcMethod-annotated interface method under a signature
 * key. Calls go through RpcMethodMeta.invoke: MethodMeta rebuilds each argument from its string
 * with a parser chosen by the value's type name, first from the shared parser factory and then
 * from the service's custom parsers, and reflectively invokes the instance. toString, hashCode and
 * equals get dedicated metas instead of reflection.
 */
package org.brivobex.utils.rpc;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.brivobex.utils.ClassUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.exception.BaseException;
import org.brivobex.utils.rpc.parser.DefaultRpcParserFactory;
import org.brivobex.utils.rpc.parser.RpcParser;
import org.brivobex.utils.rpc.parser.RpcParserFactory;

public class DefaultRpcServiceBuilder implements RpcServiceBuilder {

    /**
     * Names matched against Object's methods; each selects the meta subclass registered for it in
     * ensureObjectMethodInvokerSets.
     */
    private static final String OBJECT_METHOD_TO_STRING="toString";
    private static final String OBJECT_METHOD_HASH_CODE="hashCode";
    private static final String OBJECT_METHOD_EQUALS="equals";

    /**
     * Wraps a class after ClassUtils.ensureClass; getRawType is what signature keys are built
     * from.
     */
    private final class ParameterType implements RpcParameterTypeMeta{

        private final Class<?> rawType;
        ParameterType(Class<?> parameterType){
            rawType=ClassUtils.ensureClass(parameterType);
        }
        @Override
        public Class<?> getRawType() {
            return rawType;
        }
    }

    /**
     * Base for every method meta: it captures the reflective Method, its owning service and the
     * wrapped return and parameter types at construction, and routes invoke to the subclass's
     * doInvoke.
     */
    private abstract class AbstractMethodMeta implements RpcMethodMeta{

        private final Method method;
        private final RpcServiceMeta service;
        private final RpcParameterTypeMeta returnType;
        private final RpcParameterTypeMeta[] parameterTypes;

        AbstractMethodMeta(Method method,RpcServiceMeta service){
            this.method=method;
            this.service=service;
            returnType=ensureReturnType(method);
            parameterTypes=ensureParameterTypes(method);
        }

        private RpcParameterTypeMeta[] ensureParameterTypes(Method method) {
            Class<?>[] arr=method.getParameterTypes();
            if(Objects.isNull(arr)){
                return new RpcParameterTypeMeta[0];
            }
            return Arrays.stream(arr)
                    .filter(Objects::nonNull)
                    .map(ClassUtils::ensureClass)
                    .map(ParameterType::new)
                    .toArray(ParameterType[]::new);
        }

        private RpcParameterTypeMeta ensureReturnType(Method method) {
            Class<?> type=method.getReturnType();
            type=ClassUtils.ensureClass(type);
            return new ParameterType(type);
        }

        @Override
        public String getName() {
            return method.getName();
        }

        @Override
        public RpcParameterTypeMeta getReturnType() {
            return returnType;
        }

        @Override
        public RpcParameterTypeMeta[] getParameters() {
            return parameterTypes;
        }

        @Override
        public RpcServiceMeta getService() {
            return service;
        }

        @Override
        public final Object invoke(RpcParameterValue[] values) {
            return doInvoke(method,service,values);
        }

        protected abstract Object doInvoke(Method method, RpcServiceMeta service, RpcParameterValue[] values);
    }

    private final class MethodToStringMeta extends AbstractMethodMeta {

        MethodToStringMeta(Method method, RpcServiceMeta service) {
            super(method, service);
        }

        @Override
        protected Object doInvoke(Method method, RpcServiceMeta service, RpcParameterValue[] values) {
            // Answers from the real service instance, not from reflection on the interface; the
            // values are ignored.
            return service.getServiceInstance().toString();
        }
    }

    private final class MethodHashCodeMeta extends AbstractMethodMeta {

        MethodHashCodeMeta(Method method, RpcServiceMeta service) {
            super(method, service);
        }

        @Override
        protected Object doInvoke(Method method, RpcServiceMeta service, RpcParameterValue[] values) {
            return service.getServiceInstance().hashCode();
        }
    }

    private final class MethodEqualsMeta extends AbstractMethodMeta {

        MethodEqualsMeta(Method method, RpcServiceMeta service) {
            super(method, service);
        }

        @Override
        protected Object doInvoke(Method method, RpcServiceMeta service, RpcParameterValue[] values) {
            return false;
        }
    }

    private final class MethodMeta extends AbstractMethodMeta {

        MethodMeta(Method method, RpcServiceMeta service) {
            super(method, service);
        }

        @Override
        protected Object doInvoke(Method method, RpcServiceMeta service, RpcParameterValue[] values) {
            // The target's own exception is unwrapped from InvocationTargetException; a
            // BaseException is rethrown as is, and any other Exception raised in the try block is
            // wrapped in RpcMethodInvokeException.
            Throwable error;
            try {
                Object[] arr=ensureArguments(service,values);
                return method.invoke(service.getServiceInstance(),arr);
            }catch (InvocationTargetException cause){
                error=cause.getTargetException();
            }catch (Exception cause){
                error=cause;
            }
            if(error instanceof BaseException){
                throw (BaseException)error;
            }
            throw new RpcMethodInvokeException(error);
        }

        private Object[] ensureArguments(RpcServiceMeta service, RpcParameterValue[] values) {
            // A null values array means a no-argument call; each element is converted in order,
            // keeping positions aligned with the method's parameters.
            if(Objects.isNull(values)){
                return new Object[0];
            }
            return Arrays.stream(values).map(p->ensureArgument(service,p)).toArray();
        }

        /**
         * A null value becomes a null argument without consulting any parser.
         */
        private Object ensureArgument(RpcServiceMeta service, RpcParameterValue value) {
            if(Objects.isNull(value)){
                return null;
            }
            // The parser is keyed by the value's type name, resolved to a class by
            // ClassUtils.ensureClass; the calling side fills it with the declared parameter type,
            // so a value typed java.lang.Integer needs a parser for the class that name resolves
            // to.
            RpcParser parser=ensureParameterParser(value.getValueType(),service);
            if(Objects.isNull(parser)){
                throw new RpcParameterParserNotFoundException(value.getValueType());
            }
            return parser.parse(value.getValue());
        }

        private RpcParser ensureParameterParser(String parserClassName, RpcServiceMeta service) {
            Class<?> parserType=ClassUtils.ensureClass(parserClassName);
            // The shared factory wins; the service's custom parsers are consulted only when it
            // returns null, and among them the first whose return type equals the class is used.
            RpcParser parser=parameterParserFactory.getParser(parserType);
            if(Objects.nonNull(parser)){
                return parser;
            }
            return Arrays.stream(service.getCustomParameterParsers())
                    .filter(t->t.getReturnType().equals(parserType))
                    .findFirst()
                    .orElse(null);
        }
    }

    private final class ServiceMeta implements RpcServiceMeta {

        /**
         * Maps an Object method name to the constructor of its dedicated meta; it is read both
         * when methods are indexed and when getMethod falls back to the instance's class.
         */
        private Map<String, Function<Method,RpcMethodMeta>> objectMethodInvokerSets;

        private final String name;
        private final Object instance;
        private final Map<String,RpcMethodMeta> methods;
        private final RpcParser[] customParameterParsers;

        ServiceMeta(Class<?> serviceInterface, Object instance, RpcParser[] customParsers) {
            name=getServiceName(serviceInterface);
            this.instance = instance;
            // Must run before ensureMethods, because loadObjectMethods reads this map.
            objectMethodInvokerSets=ensureObjectMethodInvokerSets();
            // Null entries are removed here so that parser lookups at call time can stream this
            // array and call getReturnType on each element.
            customParameterParsers=ensureCustomParser(customParsers);
            // Built last in the constructor; MethodMeta instances keep a reference to this service
            // and read its custom parsers only at call time.
            methods=ensureMethods(serviceInterface);
        }

        private Map<String, Function<Method, RpcMethodMeta>> ensureObjectMethodInvokerSets() {
            Map<String, Function<Method, RpcMethodMeta>> map=new HashMap<>();

            map.put(OBJECT_METHOD_TO_STRING, (Method m)-> new MethodToStringMeta(m,this));
            map.put(OBJECT_METHOD_HASH_CODE, (Method m)-> new MethodHashCodeMeta(m,this));
            map.put(OBJECT_METHOD_EQUALS, (Method m)-> new MethodEqualsMeta(m,this));

            return map;
        }

        private RpcParser[] ensureCustomParser(RpcParser[] parsers) {
            if(Objects.isNull(parsers)){
                return new RpcParser[0];
            }
            return Arrays.stream(parsers)
                    .filter(Objects::nonNull)
                    .toArray(RpcParser[]::new);
        }

        private Map<String, RpcMethodMeta> ensureMethods(Class<?> serviceInterface) {
            Map<String,RpcMethodMeta> map= getServiceMethods(serviceInterface);
            // Object's toString, hashCode and equals are stored under their bare names, which
            // never clash with the name(...):Type keys. So getMethods lists them, while getMethod
            // reaches them only through findMethodFromObject.
            loadObjectMethods(map);
            return map;
        }

        private void loadObjectMethods(Map<String, RpcMethodMeta> map) {
            // Object.class.getDeclaredMethods also includes methods such as wait and notify; those
            // have no entry in objectMethodInvokerSets, map to null and are filtered out.
            Arrays.stream(Object.class.getDeclaredMethods())
                    .map(m->{
                        Function<Method,RpcMethodMeta> f=objectMethodInvokerSets.get(m.getName());
                        if(Objects.isNull(f)){
                            return null;
                        }
                        return f.apply(m);
                    })
                    .filter(Objects::nonNull)
                    .forEach(m->{
                        map.put(m.getName(),m);
                    });
        }

        private Map<String, RpcMethodMeta> getServiceMethods(Class<?> serviceInterface) {
            RpcMethodMeta[] methods=resolveMethods(serviceInterface);
            // Collectors.toMap throws IllegalStateException on a duplicate key, so two annotated
            // methods with the same name and the same simple names of parameter and return types
            // make construction fail.
            return Arrays.stream(methods)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toMap(this::deduceMethodName,m->m));
        }

        private RpcMethodMeta[] resolveMethods(Class<?> serviceInterface) {
            // getMethods on an interface returns its public methods, including inherited interface
            // methods; only those carrying RpcMethod become a MethodMeta.
            return Arrays.stream(serviceInterface.getMethods())
                    .filter(this::isRpcMethod)
                    .map(this::instanceMethod)
                    .toArray(RpcMethodMeta[]::new);
        }

        private boolean isRpcMethod(Method method) {
            Annotation annotation=Arrays.stream(method.getAnnotations())
                    .filter(a->a instanceof RpcMethod)
                    .findFirst()
                    .orElse(null);
            return Objects.nonNull(annotation);
        }

        private RpcMethodMeta instanceMethod(Method method) {
            return new MethodMeta(method,this);
        }

        private String deduceMethodName(RpcMethodMeta method) {
            Class<?> returnType=ensureReturnType(method);
            Class<?>[] parameterTypes=ensureParameterTypes(method);
            return deduceMethodName(method.getName(),returnType,parameterTypes);
        }

        private String deduceMethodName(Method method) {
            // Builds the same key from a reflective Method; used when scanning the instance's
            // class hierarchy.
            Class<?> returnType=ClassUtils.ensureClass(method.getReturnType());
            Class<?>[] parameterTypes=Arrays.stream(method.getParameterTypes())
                    .map(ClassUtils::ensureClass)
                    .toArray(Class[]::new);
            return deduceMethodName(method.getName(),returnType,parameterTypes);
        }

        // Signature key of the form name(ParamA,ParamB):ReturnType
        private String deduceMethodName(String name, Class<?> returnType, Class<?>[] parameterTypes) {
            // Simple names are used, so the package is lost: find with parameters java.lang.String
            // and int returning java.util.List gives find(String,int):List, and a null return type
            // drops the colon part.
            String[] args=Arrays.stream(parameterTypes).map(Class::getSimpleName).toArray(String[]::new);
            String sign=name+"("+String.join(",", args)+")";
            if(Objects.isNull(returnType)){
                return sign;
            }
            return sign+":"+returnType.getSimpleName();
        }

        private Class<?>[] ensureParameterTypes(RpcMethodMeta method) {
            RpcParameterTypeMeta[] metas=method.getParameters();
            if(Objects.isNull(metas)){
                return new Class[0];
            }
            return Arrays.stream(metas)
                    .map(RpcParameterTypeMeta::getRawType)
                    .map(ClassUtils::ensureClass)
                    .toArray(Class[]::new);
        }

        private Class<?> ensureReturnType(RpcMethodMeta method) {
            RpcParameterTypeMeta meta=method.getReturnType();
            if(Objects.isNull(meta)){
                return null;
            }
            return ClassUtils.ensureClass(meta.getRawType());
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object getServiceInstance() {
            return instance;
        }

        @Override
        public RpcMethodMeta[] getMethods() {
            return methods
                    .values()
                    .stream()
                    .filter(Objects::nonNull)
                    .toArray(RpcMethodMeta[]::new);
        }

        @Override
        public RpcParser[] getCustomParameterParsers() {
            return customParameterParsers;
        }

        @Override
        public RpcMethodMeta getMethod(String name, String returnType, String[] parameterTypes) {
            // The caller sends type names as strings; they are resolved to classes and turned into
            // the same signature key used when indexing, so a lookup succeeds only when the
            // resulting simple names match the indexed method.
            Class<?> typeReturn = ClassUtils.ensureClass(returnType);
            Class<?>[] typeParameters = ensureParameterTypes(parameterTypes);
            String sign = deduceMethodName(name, typeReturn, typeParameters);
            RpcMethodMeta method=methods.get(sign);
            // Keys for the Object methods are bare names, so a request such as toString():String
            // misses the map and is resolved from the instance's class instead.
            method = null == method ?findMethodFromObject(name, sign) : method;
            if(Objects.isNull(method)){
                // An unknown signature is reported with its key rather than returned as null.
                throw new RpcMethodNotFoundException(sign);
            }
            return method;
        }

        private RpcMethodMeta findMethodFromObject(String methodName, String methodSign) {
            Object instance=getServiceInstance();
            if(null == instance) {
                return null;
            }
            // The instance's class hierarchy is scanned afresh on every fallback lookup.
            Map<String,Method> methodMap = getMethods(instance.getClass());
            Method method=methodMap.get(methodSign);
            if(null == method){
                return null;
            }
            // Only toString, hashCode and equals have a factory here, so any other inherited
            // method found by signature still yields null and the not-found exception.
            Function<Method,RpcMethodMeta> func = objectMethodInvokerSets.get(methodName);
            if(null == func){
                return null;
            }
            return func.apply(method);
        }

        private Map<String,Method> getMethods(Class<?> clazz) {

            Map<String,Method> methodMap=new HashMap<>();

            loadMethods(clazz, methodMap);

            return methodMap;
        }

        private void loadMethods(Class<?> clazz, Map<String, Method> methodMap) {
            // A subclass's declared methods are added before its superclass's, and existing keys
            // are kept, so an override shadows the method it overrides; recursion stops after
            // Object.
            for(Method method:clazz.getDeclaredMethods()) {
                String methodName = deduceMethodName(method);
                if(!methodMap.containsKey(methodName)) {
                    methodMap.put(methodName, method);
                }
            }
            if(clazz.equals(Object.class)) {
                return;
            }
            loadMethods(clazz.getSuperclass(), methodMap);
        }

        private Class<?>[] ensureParameterTypes(String[] parameterTypes) {
            if(Objects.isNull(parameterTypes)){
                return new Class[0];
            }
            return Arrays.stream(parameterTypes).map(ClassUtils::ensureClass).toArray(Class[]::new);
        }
    }

    /**
     * Shared by every service built here and consulted first when an argument's parser is looked
     * up.
     */
    private final RpcParserFactory parameterParserFactory;

    public DefaultRpcServiceBuilder(RpcParserFactory parameterParserFactory) {
        this.parameterParserFactory=parameterParserFactory;
    }

    public DefaultRpcServiceBuilder(){
        this(new DefaultRpcParserFactory());
    }

    @Override
    public final String getServiceName(Class<?> serviceInterface) {
        // Rejects null with RpcServiceInterfaceNotFoundException and non-interfaces with
        // RpcServiceNotInterfaceException; removeService relies on this to compute the key it
        // removes.
        if(Objects.isNull(serviceInterface)){
            throw new RpcServiceInterfaceNotFoundException(null);
        }
        if(serviceInterface.isInterface()){
            return resolveServiceName(serviceInterface);
        }
        throw new RpcServiceNotInterfaceException(serviceInterface.getName());
    }

    /**
     * Overridable; ServiceMeta and removeService both reach it through getServiceName, so adding
     * and removing use the same name. It falls back to the fully qualified interface name when the
     * annotation is absent or its name is null or empty: an interface com.x.Orders without a name
     * maps to com.x.Orders.
     */
    protected String resolveServiceName(Class<?> serviceInterface) {
        RpcService annotation=getServiceAnnotation(serviceInterface);
        if(Objects.isNull(annotation)){
            return serviceInterface.getName();
        }
        String name=annotation.name();
        if(StringUtils.isNullOrEmpty(name)){
            return serviceInterface.getName();
        }
        return name;
    }

    private RpcService getServiceAnnotation(Class<?> serviceInterface) {
        Annotation[] arr=serviceInterface.getAnnotations();
        if(Objects.isNull(arr)){
            return null;
        }
        return Arrays.stream(arr)
                .filter(Objects::nonNull)
                .filter(a->a instanceof RpcService)
                .map(a->(RpcService)a)
                .findFirst()
                .orElse(null);
    }

    @Override
    public final <T> RpcServiceMeta build(T serviceInstance, Class<? extends T> serviceInterface, RpcParser[] parsers) {
        // A null interface, a non-interface type and a null instance each end in a distinct
        // exception, so this never returns null.
        if(Objects.isNull(serviceInterface)){
            throw new RpcServiceNotFoundException(null);
        }
        if(serviceInterface.isInterface()){
            return newInstance(serviceInstance,serviceInterface,parsers);
        }
        throw new RpcServiceInterfaceUnsupportedException(serviceInterface.getName());
    }

    private <T> RpcServiceMeta newInstance(T serviceInstance, Class<? extends T> serviceInterface, RpcParser[] parsers) {
        if(Objects.isNull(serviceInstance)){
            throw new RpcServiceInstanceNotFoundException(serviceInterface.getName());
        }
        // The constructor runs the whole indexing, so annotation or duplicate-key failures surface
        // from build.
        return new ServiceMeta(serviceInterface,serviceInstance,parsers);
    }
}
