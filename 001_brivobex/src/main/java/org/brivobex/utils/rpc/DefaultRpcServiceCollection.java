/*
 * Stores built service metadata in a HashMap keyed by service name. Adding a service whose name is
 * already present replaces the earlier entry, and removing a name that is absent changes nothing.
 */
package org.brivobex.utils.rpc;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DefaultRpcServiceCollection extends AbstractRpcServiceCollection implements RpcServiceCollection {

    private final Map<String,RpcServiceMeta> sets=new HashMap<>();

    public DefaultRpcServiceCollection(RpcServiceBuilder serviceBuilder) {
        super(serviceBuilder);
    }

    public DefaultRpcServiceCollection(){
        this(new DefaultRpcServiceBuilder());
    }

    @Override
    public RpcServiceMeta[] getServices() {
        return sets.values().stream().filter(Objects::nonNull).toArray(RpcServiceMeta[]::new);
    }

    @Override
    public RpcServiceMeta getService(String name) {
        // Direct key lookup instead of the inherited scan; returns null for an unknown name.
        return sets.get(name);
    }

    @Override
    protected void onAdd(RpcServiceMeta meta) {
        sets.put(meta.getName(),meta);
    }

    @Override
    protected void onRemove(String name, Class<?> serviceInterface) {
        sets.remove(name);
    }
}
