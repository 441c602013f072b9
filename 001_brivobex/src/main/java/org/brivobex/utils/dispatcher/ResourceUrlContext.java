/*
 * Splits a resource URL into scheme, path, file name and file type by plain index arithmetic, and
 * keeps the parts in an immutable object. resolveContext turns backslashes into slashes and cuts
 * the scheme at the first colon. It then takes the name between the last slash (or that colon) and
 * the last dot. ResourceUri.resolveUri uses the scheme to choose a resolver, and the resolvers use
 * the path and name.
 */
package org.brivobex.utils.dispatcher;

import java.util.regex.Pattern;

import org.brivobex.utils.StringUtils;

/**
 * 资源路径上下文对象 .
 * <p>
 *     该对象分析 URL 中的资源存储组成信息 .
 * </p>
 */
public final class ResourceUrlContext {
    private static final String resourceUrlSchemaDelimiter ;
    private static final String resourceUrlPathDelimiter ;
    private static final String resourceSuffixDelimiter ;
    private static final String resourceUrlPatternSchema ;
    private static final String resourceUrlPatternBody ;
    private static final String resourceUrlPatternFileName ;
    private static final String resourceUrlPatternFileType ;
    private static final Pattern resourceUrlPattern ;
    private final String url ;
    private final String schema ;
    private final String filePath ;
    private final String fileName ;
    private final String fileType ;

    static {
        resourceUrlSchemaDelimiter = ":" ;
        resourceUrlPathDelimiter = "/" ;
        resourceSuffixDelimiter = "." ;
        resourceUrlPatternSchema = "schema" ;
        resourceUrlPatternBody = "body" ;
        resourceUrlPatternFileName = "name" ;
        resourceUrlPatternFileType = "type" ;

        String regex = "^(?<schema>\\w+):(?<body>(?:(?:\\\\|/)+){0,}(?:(\\w+[-_.]?(\\\\|/)?)+)?"
                + "(?<name>(?:[a-zA-Z0-9-_]+\\.?)+)\\.(?<type>\\w+))$" ;
        regex = "^(?<schema>\\w+)[:](?<body>(?:(?:\\\\|/)+)?"
                +"((\\w+[\\-_\\.])?(\\w+\\\\|/))"+"{0,}"
                +"((?:\\\\|/)?(?<name>(\\w+[-_.])+)[.](?<type>\\w+)))$" ;
        resourceUrlPattern = Pattern.compile(regex) ;
    }

    private ResourceUrlContext(String url
            , String schema ,String filePath ,String fileName ,String fileType) {
        this.url = url ;
        this.schema = schema ;
        this.filePath = filePath ;
        this.fileName = fileName ;
        this.fileType = fileType ;
    }

    /**
     * 获取资源 URL 路径 .
     * @return 资源 URL 路径 .
     */
    public String getResourceUrl() {
        return url ;
    }

    /**
     * 获取资源 URL 协议类型 .
     * @return 协议类型 .
     */
    public String getResourceUrlSchema() {
        return schema ;
    }

    /**
     * 获取资源路径 .
     * @return 资源路径 .
     */
    public String getResourcePath() {
        return filePath ;
    }

    /**
     * 获取资源文件名称 .
     * @return 资源文件名称 .
     */
    public String getResourceName() {
        return fileName ;
    }

    /**
     * 获取资源文件类型 .
     * @return 资源文件类型 .
     */
    public String getResourceType() {
        return fileType ;
    }

    @Override
    public String toString() {
        return url ;
    }

    /**
     * <p>根据传入的URL地址 ,解析URL地址中的所有信息</p>
     * <p>比如  url = "resources/doc/dispatcher-1.0.0-SNAPSHOT.jar" ,</p>
     * <p>解析结果为 : [schema = null , filePath = "resources/doc/dispatcher-1.0.0-SNAPSHOT.jar" , fileName = "dispatcher-1.0.0-SNAPSHOT" ,fileType = "jar" ] .</p>
     * @param resourceUrl 原始URL路径 .
     * @return 路径上下文对象 .
     * @throws ResourceUrlFormatException 资源URL 格式错误 .
     */
    public static ResourceUrlContext resolveContext(String resourceUrl) throws ResourceUrlFormatException {
        if(StringUtils.isNullOrEmpty(resourceUrl)) {
            throw new IllegalArgumentException("resource url must be not null .") ;
        }
        String schema , path , name , suffix ;
        // Backslashes become slashes first, so the stored url and every part use forward slashes:
        // file:C:\lib\a.jar is kept as file:C:/lib/a.jar.
        String url = resourceUrl.replace('\\' ,'/') ;
        // The first colon splits scheme from path, so in file:C:/lib/a.b.jar the scheme is file
        // and the path is C:/lib/a.b.jar. With no colon, the scheme is null and the path is the
        // whole url.
        int dx = url.indexOf(resourceUrlSchemaDelimiter) ;
        schema = resolveSchema(url ,dx) ;
        path = resolvePath(url ,dx) ;
        // The name starts after the last slash. Without a slash it starts after the colon, so
        // file:plugin.jar yields the name plugin; with neither, it starts at index 0.
        dx = url.contains(resourceUrlPathDelimiter) ? url.lastIndexOf(resourceUrlPathDelimiter) : dx ;
        int sdx = url.lastIndexOf(resourceSuffixDelimiter) ;
        // A dot before the name's start is not a suffix: in a.b/c the dot at 1 comes before the
        // slash at 3, so the name is c and the type is null.
        if(sdx < dx) {
            sdx = -1 ;
        }
        name = resolveName(url, dx, sdx);
        suffix = resolveSuffix(url , sdx) ;
        return new ResourceUrlContext(url ,schema ,path ,name ,suffix) ;
    }

    private static String resolveSchema(String url ,int idx) {
        if(-1 == idx) {
            return null ;
        }
        return url.substring(0, idx);
    }

    private static String resolvePath(String url ,int idx) {
        if(-1 == idx) {
            return url ;
        }
        return url.substring(idx + 1) ;
    }

    /**
     * sdx is the start boundary and edx the dot position, and either is -1 when absent. The name
     * is the text strictly between them: lib/plugin gives plugin, plugin.jar gives plugin, and
     * with both at -1 the whole url is returned.
     */
    private static String resolveName(String url ,int sdx ,int edx) {
        if(-1 == sdx && -1 == edx) {
            return url ;
        } else if(-1 == sdx) {
            return url.substring(0,edx) ;
        } else if(-1 == edx) {
            return url.substring(sdx + 1) ;
        }
        return url.substring(sdx + 1 , edx) ;
    }

    /**
     * The type is everything after the last dot, so a.b.jar gives type jar and name a.b.
     */
    private static String resolveSuffix(String url ,int idx) {
        if(-1 == idx) {
            return null ;
        }
        return url.substring(idx + 1) ;
    }
}
