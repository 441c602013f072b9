/*
 * Immutable pairing of a service interface with its resolved service name, created only through
 * the package-private factory. The factory rejects null and any type that is not an interface. The
 * name is fixed at construction: it is the RpcService annotation's name when one is set, and
 * otherwise the interface's fully qualified name.
 */
package org.brivobex.utils.rpc;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Objects;

import org.brivobex.utils.StringUtils;

public final class RpcServiceInfo {


    private final Class<?> serviceInterface;


    /**
     * 远程默认使用接口TypeName作为servieName
     */
    private final String serviceName;


    static RpcServiceInfo newInstance(Class<?> serviceInterface) {
        if (Objects.isNull(serviceInterface)) {
            // A null type has no name to report, so the exception is built with null.
            throw new RpcServiceNotFoundException(null);
        }
        if (serviceInterface.isInterface()) {
            return new RpcServiceInfo(serviceInterface);
        }
        throw new RpcServiceNotInterfaceException(serviceInterface.getName());
    }


    private RpcServiceInfo(Class<?> serviceInterface) {
        this.serviceInterface = serviceInterface;
        this.serviceName = ensureServiceName(serviceInterface);
    }


    /**
     * Example: an interface a.b.Foo annotated with RpcService(name = "foo") resolves to "foo".
     * With no annotation, or with the default empty name, it resolves to "a.b.Foo". Only the first
     * RpcService annotation found is used.
     */
    private String ensureServiceName(Class<?> serviceInterface) {
        Annotation[] annotations = serviceInterface.getAnnotations();
        if (Objects.isNull(annotations)) {
            return serviceInterface.getName();
        }
        RpcService rpcService = Arrays.stream(annotations)
                .filter(Objects::nonNull)
                .filter(annotation -> annotation instanceof RpcService)
                .map(annotation -> (RpcService) annotation)
                .findFirst()
                .orElse(null);

        if (Objects.isNull(rpcService)) {
            return serviceInterface.getName();
        }

        String name = rpcService.name();
        if (StringUtils.isNullOrEmpty(name)) {
            return serviceInterface.getName();
        }

        return name;
    }


    public Class<?> getServiceInterface() {
        return serviceInterface;
    }


    public String getServiceName() {
        return serviceName;
    }


}
