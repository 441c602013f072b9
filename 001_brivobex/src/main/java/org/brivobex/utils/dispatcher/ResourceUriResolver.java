package org.brivobex.utils.dispatcher;

/**
 * 远程资源统一资源标识符解析器 .
 * <p>
 *     解析器根据指定的 URL 资源协议标识符完成对不同的资源的<br/>
 *     上下文对象存储分发 .
 * </p>
 * <p>
 *     目前支持的 <b>URI 解析器</b> 列表 :
 * </p>
 * <ul>
 *     <li><strong>http</strong> 标准web协议对应的 {@link HttpResourceUriSolver}</li>
 *     <li><strong>file</strong> 本地资源文件对应的 {@link FileResourceUriResolver}</li>
 * </ul>
 *
 * @see ResourceUri
 * @see ResourceUriResolverFactory
 */
public interface ResourceUriResolver {
    /**
     * 获取协议名称 .
     * 该标识确保了 Schema 不允许重复 .
     *
     * @return 协议名称 .
     */
    String getProtocol() ;

    /**
     * 解析资源URI .
     * @param resourceDigest 资源摘要 .
     * @param urlContext 资源路径上下文 .
     * @return 资源URI对象 .
     */
    ResourceUri resolveUri(String resourceDigest ,ResourceUrlContext urlContext) ;
}
