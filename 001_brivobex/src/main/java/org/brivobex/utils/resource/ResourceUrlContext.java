/*
 * Splits a resource URL into scheme, path, file name and extension by index arithmetic after
 * turning backslashes into slashes. Example: "file:C:\libs\plugin.v2.jar" becomes
 * "file:C:/libs/plugin.v2.jar". Only the first ':' splits, giving scheme "file" and path
 * "C:/libs/plugin.v2.jar". The text between the last '/' and the last '.' is name "plugin.v2", and
 * type is "jar".
 */
package org.brivobex.utils.resource;

import java.util.regex.Pattern;

import org.brivobex.utils.StringUtils;

public final class ResourceUrlContext {

    private static final String resourceUrlSchemaDelimiter = ":";
    private static final String resourceUrlPathDelimiter = "/";
    private static final String resourceSuffixDelimiter = ".";

    private static final String resourceUrlPatternSchema = "schema";
    private static final String resourceUrlPatternBody = "body";
    private static final String resourceUrlPatternFileName = "name";
    private static final String resourceUrlPatternFileType = "type";

    private static final Pattern resourceUrlPattern;

    static {
        String s = "^(?<schema>\\w+):(?<body>(?:(?:\\\\|/)+){0,}(?:(\\w+[-_.]?(\\\\|/)?)+)?(?<name>(?:[a-zA-Z0-9-_]+\\.?)+)\\.(?<type>\\w+))$";
        s = "^(?<schema>\\w+)[:](?<body>(?:(?:\\\\|/)+)?((\\w+[\\-_\\.])?(\\w+\\\\|/)){0,}((?:\\\\|/)?(?<name>(\\w+[-_.])+)[.](?<type>\\w+)))$";
        resourceUrlPattern = Pattern.compile(s);
    }

    private final String url;
    private final String schema;
    private final String filePath;
    private final String fileName;
    private final String fileType;

    private ResourceUrlContext(String url,
                               String schema,
                               String filePath,
                               String fileName,
                               String fileType){
        this.url = url;
        this.schema = schema;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    public String getResourceUrl(){
        return url;
    }

    public String getResourceUrlSchema(){
        return schema;
    }

    public String getResourcePath(){
        return filePath;
    }

    public String getResourceName(){
        return fileName;
    }

    public String getResourceType(){
        return fileType;
    }

    @Override
    public String toString(){
        return url;
    }

    public static ResourceUrlContext resolveContext(String resourceUrl) throws ResourceUrlFormatException {

        if (StringUtils.isNullOrEmpty(resourceUrl)){
            throw new IllegalArgumentException("resource url must be not null .");
        }


        //替换'\'为'/'
        String url = resourceUrl.replace('\\','/');

        // With no ':' at all, pdx is -1: the scheme becomes null and the path is the whole URL.
        int pdx = url.indexOf(ResourceUrlContext.resourceUrlSchemaDelimiter);
        String schema = resolveSchema(url,pdx);
        String path = resolvePath(url,pdx);
        // Without any '/', the name starts right after the scheme colon, e.g. "file:a.jar" gives
        // sdx 4 and name "a". With neither '/' nor ':' sdx stays -1.
        int sdx = url.contains(ResourceUrlContext.resourceUrlPathDelimiter) ? url.lastIndexOf(ResourceUrlContext.resourceUrlPathDelimiter) : pdx;
        int edx = url.lastIndexOf(ResourceUrlContext.resourceSuffixDelimiter);
        if (edx < sdx){
            edx = -1;
        }
        String name = resolveName(url,sdx,edx);
        String suffix = resolveSuffix(url,edx);

        return new ResourceUrlContext(url,schema,path,name,suffix);
    }

    private static String resolveSchema(String url,int idx){
        if (-1 == idx){
            return null;
        }

        return url.substring(0,idx);
    }

    private static String resolvePath(String url,int idx){
        if (-1 == idx){
            return url;
        }

        return url.substring(idx + 1);
    }

    /**
     * Covers all four index combinations, e.g. "a.jar" with no ':' or '/' gives "a", and "lib"
     * with no '.' either gives "lib".
     */
    private static String resolveName(String url,int sdx,int edx){

        if (-1 == sdx && -1 == edx){
            return url;
        }

        if (-1 == sdx){
            return url.substring(0,edx);
        }

        if (-1 == edx){
            return url.substring(sdx + 1);
        }

        return url.substring(sdx + 1,edx);
    }

    private static String resolveSuffix(String url,int idx){
        if (-1 == idx){
            return null;
        }

        return url.substring(idx + 1);
    }

}
