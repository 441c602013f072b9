/*
 * Holds one process-wide map from resource digest to loaded ResourceContext, which ResourceLoader
 * checks before loading anything. Digests serve directly as keys after a null-or-empty check. A
 * context stored under a digest that is already present replaces the earlier one.
 */
package org.brivobex.utils.dispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;

/**
 * 资源管理器 .
 * <p>
 *     负责管理系统资源 .
 * </p>
 *
 * @see ResourceContext
 */
final class ResourceManager {
    private static final ResourceManager manager = new ResourceManager() ;
    /**
     * A ConcurrentHashMap, so puts and lookups from several threads need no outside locking.
     */
    private final Map<String,ResourceContext> resources ;

    private ResourceManager() {
        this.resources = new ConcurrentHashMap<>() ;
    }

    /**
     * 存储资源上下文对象 .
     * @param context 资源上下文对象 .
     */
    public void putContext(ResourceContext context) {
        if(ObjectUtils.isNull(context)) {
            throw new IllegalArgumentException("resource context must be not null .") ;
        }
        String key = resolveKey(context.getDigest()) ;
        if(resources.containsKey(key)) {
            resources.remove(key) ;
        }
        resources.put(key ,context) ;
    }

    /**
     * 获取资源上下文对象 .
     * @param resourceDigest 资源摘要信息 .
     * @return 资源上下文对象 , 不存在时为 null .
     */
    public ResourceContext getContext(String resourceDigest) {
        String key = resolveKey(resourceDigest) ;
        if(resources.containsKey(key)) {
            return resources.get(key) ;
        }
        // An unknown digest gives null rather than an exception; a null or empty digest throws
        // IllegalArgumentException from resolveKey.
        return null ;
    }

    private String resolveKey(String resourceDigest) {
        if(StringUtils.isNullOrEmpty(resourceDigest)) {
            throw new IllegalArgumentException("resource digest must be not null .") ;
        }
        return resourceDigest ;
    }

    /**
     * 获取资源管理器对象 .
     * @return 默认资源管理器对象 .
     */
    public static ResourceManager getManager() {
        return manager ;
    }
}
