/*
 * Holds a resource digest together with the classes found in one jar, and picks the entry class
 * from them. resolveResource checks that the digest is non-empty, asks JarClassLoader for the
 * classes in the file at the given path and wraps them. newInstance wraps classes the caller
 * already has. resolveInvoker filters the stored classes with ClassUtils.isAssignableFrom against
 * the requested entry type.
 */
package org.brivobex.utils.dispatcher;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.brivobex.utils.ClassUtils;
import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.clazz.JarClassLoader;

/**
 * 简单资源上下文对象 .
 * <p>
 *     默认资源表明简单存储所有传入的类型 .
 * </p>
 */
public class SimpleResourceContext implements ResourceContext {
    private final String resourceDigest ;
    private final List<Class> classes ;

    private SimpleResourceContext(String resourceDigest
            , Class[] classes) {
        this.resourceDigest = resourceDigest ;
        // Null elements are dropped, so the filter in resolveInvoker need not check for them. The
        // list is built once here and never changed.
        this.classes = Arrays.stream(classes).filter(ObjectUtils::isNotNull).collect(Collectors.toList()) ;
    }

    @Override
    public String getDigest() {
        return resourceDigest ;
    }

    @Override
    public Class<?> resolveInvoker(Class<?> entryClass) {
        // 遍历全部类型 , 要求恰好有一个类型与入口类型匹配 .
        if(ObjectUtils.isNull(entryClass)) {
            throw new IllegalArgumentException("resource entry class is required .") ;
        }
        if(ObjectUtils.isNull(classes)) {
            throw new ResourceInvokerNotFoundException() ;
        }
        Class[] invokers = classes.stream()
                .filter(c-> ClassUtils.isAssignableFrom(c ,entryClass))
                .toArray(Class[]::new) ;
        // No match throws ResourceInvokerNotFoundException, and two or more matches throw
        // ResourceInvokerMultiException.
        if(0 == invokers.length) {
            throw new ResourceInvokerNotFoundException() ;
        } else if(1 < invokers.length) {
            throw new ResourceInvokerMultiException() ;
        }
        return invokers[0] ;
    }

    /**
     * 解析资源文件 .
     * @param resourceDigest 资源对象的摘要信息 .
     * @param resourceUrl 资源URL 路径 .
     * @return 资源上下文对象 .
     * @throws IOException 资源获取失败 .
     */
    public static SimpleResourceContext resolveResource(String resourceDigest ,String resourceUrl) throws IOException {
        verifyResourceDigest(resourceDigest);
        // resourceUrl is a local file path here: LocalResourceUri passes the path after the
        // scheme, and RemoteResourceUri passes the downloaded file.
        Class[] classes = JarClassLoader.getLoader(resourceUrl).findClasses() ;
        return new SimpleResourceContext(resourceDigest ,classes) ;
    }

    /**
     * 创建资源上下文对象 .
     * @param resourceDigest 资源摘要信息 .
     * @param classes 资源中包含的类型数组 .
     * @return 资源上下文对象 .
     */
    public static SimpleResourceContext newInstance(String resourceDigest ,Class[] classes) {
        verifyResourceDigest(resourceDigest);
        return new SimpleResourceContext(resourceDigest, classes);
    }

    /**
     * Only emptiness is checked here; RemoteResourceUri is where a digest is compared with a
     * file's content.
     */
    private static void verifyResourceDigest(String resourceDigest) {
        if(StringUtils.isNullOrEmpty(resourceDigest)) {
            throw new IllegalArgumentException("resource digest must be not null .") ;
        }
    }
}
