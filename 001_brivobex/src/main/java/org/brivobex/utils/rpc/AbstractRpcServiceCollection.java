/*
 * Keeps a registry of service metadata and leaves its storage to subclasses. addService drops null
 * parsers, has the RpcServiceBuilder turn the instance and interface into an RpcServiceMeta, and
 * hands it to onAdd. removeService asks the same builder for the service name and passes it, with
 * the interface, to onRemove.
 */
package org.brivobex.utils.rpc;

import java.util.Arrays;
import java.util.Objects;

import org.brivobex.utils.rpc.parser.RpcParser;

public abstract class AbstractRpcServiceCollection implements RpcServiceCollection {

    private final RpcServiceBuilder serviceBuilder;

    public AbstractRpcServiceCollection(RpcServiceBuilder serviceBuilder) {
        this.serviceBuilder = serviceBuilder;
    }

    @Override
    public abstract RpcServiceMeta[] getServices();

    @Override
    public RpcServiceMeta getService(String name) {
        // Scans linearly and returns the first non-null service whose name equals the argument, or
        // null when getServices yields null or nothing matches.
        RpcServiceMeta[] arr = getServices();
        if (Objects.isNull(arr)) {
            return null;
        }
        return Arrays.stream(arr)
                .filter(Objects::nonNull)
                .filter(m->m.getName().equals(name))
                .findFirst()
                .orElse(null);
    }

    @Override
    public final <T> void addService(Object serviceInstance, Class<T> serviceInterface, RpcParser... parameterParsers) {
        // The varargs array itself must be non-null for Arrays.stream; null entries inside it are
        // dropped before the builder sees them.
        RpcParser[] parsers=Arrays.stream(parameterParsers).filter(Objects::nonNull).toArray(RpcParser[]::new);
        RpcServiceMeta meta=serviceBuilder.build(serviceInstance,serviceInterface,parsers);
        if(Objects.isNull(meta)){
            return;
        }
        onAdd(meta);
    }

    protected abstract void onAdd(RpcServiceMeta meta);

    @Override
    public final void removeService(Class<?> serviceInterface) {
        String name=serviceBuilder.getServiceName(serviceInterface);
        onRemove(name,serviceInterface);
    }

    protected abstract void onRemove(String name, Class<?> serviceInterface);
}
