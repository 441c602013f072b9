/*
 * Client side of the RPC layer: newInstance wraps a service interface in a JDK dynamic proxy whose
 * handler turns every call into a doInvoke request for subclasses. For each call,
 * resolveParameters pairs each declared parameter type name with the argument as a string. String
 * arguments pass through, other objects are rendered as JSON via JsonUtils, and nulls stay null.
 * On the receiving side, DefaultRpcServiceBuilder chooses a parser by that type name to rebuild
 * the argument.
 */
package org.brivobex.utils.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

import org.brivobex.utils.JsonUtils;

public abstract class AbstractRpcServiceFactory implements RpcServiceFactory {

    private final class Argument implements RpcParameterValue{

        private final Class<?> type;
        private final String value;

        Argument(Class<?> type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public String getValueType() {
            return type.getName();
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    private final class RpcHandler implements InvocationHandler {

        private final RpcServiceInfo serviceInfo;

        RpcHandler(RpcServiceInfo serviceInfo) {
            this.serviceInfo = serviceInfo;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Every proxied call lands here, including toString, hashCode and equals, which Proxy
            // also routes to the handler.
            RpcParameterValue[] parameters=resolveParameters(method,args);
            return doInvoke(serviceInfo,method,parameters);
        }
    }

    protected abstract Object doInvoke(RpcServiceInfo serviceInfo, Method method, RpcParameterValue[] parameters);

    protected RpcParameterValue[] resolveParameters(Method method, Object[] args) {
        Class<?>[] parameters=method.getParameterTypes();
        if(Objects.isNull(parameters)){
            return new RpcParameterValue[0];
        }
        int l=parameters.length;
        RpcParameterValue[] values=new RpcParameterValue[l];
        for(int i=0;i<l;i++){
            // The type recorded is the declared parameter type, not the runtime class: a parameter
            // declared Object that is given Integer 5 is sent as type java.lang.Object with value
            // 5.
            values[i]=instanceArgument(parameters[i],ensureArgumentValue(i,args));
        }
        return values;
    }

    private String ensureArgumentValue(int index, Object[] args) {
        // args is null when the proxied method takes no parameters; that case and an index past
        // the array both yield a null value.
        if(Objects.isNull(args)){
            return null;
        }
        if(index>=args.length){
            return null;
        }
        Object arg = args[index];
        if(Objects.isNull(arg)){
            return null;
        }
        if(arg instanceof String){
            return (String)arg;
        }
        try {
            return JsonUtils.toString(arg);
        }catch (Exception cause){
            throw new RpcParameterValueSerializeException(cause);
        }
    }

    private RpcParameterValue instanceArgument(Class<?> argumentType, String argumentValue) {
        return new Argument(argumentType, argumentValue);
    }

    @Override
    public final <T> T newInstance(Class<? extends T> serviceInterface) {
        RpcServiceInfo info=RpcServiceInfo.newInstance(serviceInterface);
        InvocationHandler handler=new RpcHandler(info);
        Object obj=Proxy.newProxyInstance(getClass().getClassLoader(),new Class[]{info.getServiceInterface()},handler);
        return (T)obj;
    }
}
