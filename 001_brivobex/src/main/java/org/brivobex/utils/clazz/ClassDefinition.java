/*
 * Pairs a class's binary name with its class-file resource path and its loaded Class, and converts
 * between dotted names and slash-separated ".class" paths. The static factories are the only way
 * to build one: from a Class, from a name loaded through a ClassLoader, or from a name plus a
 * class file on disk loaded through ClassResourceLoader. ClassFinder and JarClassLoader use the
 * path converters to turn file paths or jar entries into class names before loading them.
 */
package org.brivobex.utils.clazz;

import java.util.Objects;

import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;

public final class ClassDefinition {

    private final static String resourceSuffix = ".class";
    private final static char packageDelimiter = '.';
    private final static char resourceDelimiter = '/';

    private final String className;
    private final String classPath;
    private final Class<?> clazz;

    private ClassDefinition(String className,String classPath,Class<?> clazz) {

        this.className = className;
        // Callers pass the slash-separated path without the suffix, so "org.x.A" ends up stored as
        // "org/x/A.class".
        this.classPath = classPath+resourceSuffix;
        this.clazz = clazz;
    }

    public Class<?> getClazz(){ return this.clazz; }

    public String getClassPath(){ return this.classPath; }

    public String getClassName(){ return this.className; }


    /**
     * True when clazz is supperClass or a subtype of it; a null on either side yields false rather
     * than an exception, so a definition whose class failed to load never matches.
     */
    public boolean isAssignableFrom(Class<?> supperClass){
        if(ObjectUtils.isNull(this.clazz))return false;
        if(ObjectUtils.isNull(supperClass))return false;
        if(this.clazz.equals(supperClass))return true;
        return supperClass.isAssignableFrom(this.clazz);
    }


    public static String resolveClassPath(String className){

        return className.replace(ClassDefinition.packageDelimiter, ClassDefinition.resourceDelimiter);
    }

    public static String resolveClassName(String packagePath,String classResourcePath){

        // The package path is searched for in a copy with backslashes turned into slashes, and the
        // original string is cut at that index; for example "org/x" in "/build/org/x/A.class" is
        // found at 7, leaving "org/x/A.class", which becomes "org.x.A".
        int ix = classResourcePath.replace('\\',ClassDefinition.resourceDelimiter).indexOf(packagePath);

        // Null tells the caller that the resource does not contain the package path.
        if(-1==ix)return null;

        return ClassDefinition.resolveClassName(classResourcePath.substring(ix));
    }

    public static String resolveClassName(String classResourcePath){

        if(StringUtils.isNullOrEmpty(classResourcePath))return null;

        // Drops ".class" and turns slashes into dots, so "org/x/A.class" gives "org.x.A".
        return classResourcePath
                .replace(ClassDefinition.resourceSuffix,"")
                .replace(ClassDefinition.resourceDelimiter,ClassDefinition.packageDelimiter);
    }

    public static boolean isClassResource(String resourcePath){
        if(StringUtils.isNullOrEmpty(resourcePath))return false;
        return resourcePath.endsWith(ClassDefinition.resourceSuffix);
    }

    public static ClassDefinition newInstance(Class<?> clazz){

        if(ObjectUtils.isNull(clazz)){
            throw new IllegalArgumentException("class must be not null .");
        }

        String name = clazz.getName();
        String path = ClassDefinition.resolveClassPath(name);

        return new ClassDefinition(name,path,clazz);
    }


    public static ClassDefinition newInstance(String className,ClassLoader loader){

        try {
            // A class visible to this class's own loader is taken from there first, and the given
            // loader is used only when that lookup fails.
            Class<?> clazz = resolveLoadedClass(className);
            if(Objects.isNull(clazz)){
                clazz = loader.loadClass(className);
            }
            return new ClassDefinition(className,resolveClassPath(className),clazz);
        }catch (Exception e){
            return null;
        }
    }

    private static Class resolveLoadedClass(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException err) {
            return null;
        }
    }

    public static ClassDefinition newInstance(String className,String classResource){
        // The Class may be null when the resource cannot be loaded, yet a definition is still
        // returned.
        Class<?> clazz = ClassResourceLoader.getClass(className,classResource);
        return new ClassDefinition(className,ClassDefinition.resolveClassPath(className),clazz);
    }
}
