/*
 * Loads the classes of a jar file through a URLClassLoader and keeps them in a lazily built map
 * from binary name to ClassDefinition. The first query reads every jar entry, keeps class files
 * within the base packages, and loads each of them, dropping any that fail; later queries reuse
 * the map. When the path points to a jar nested inside another jar, its bytes are copied to a
 * temporary file, which is opened instead.
 */
package org.brivobex.utils.clazz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;

public final class JarClassLoader {

    private final static String tempFileDir = "tmp/";
    private final static String suffixInJarDir = "!";
    private final static String suffixInJar = ".jar!";
    private final static String suffixJar = ".jar";
    private final static String jarSchema = "jar:";
    /**
     * Buffer size in bytes used when copying a nested jar out.
     */
    private final static int cacheBufferSize = 2048;

    private final Object sync$ = new Object();
    private final File jarFile;
    private final ClassLoader classLoader;
    private final String[] basePackages;
    /**
     * Written once under sync$ and read without locking, which is why it is volatile.
     */
    private volatile Map<String,ClassDefinition> definitions;

    private JarClassLoader(File jarFile, ClassLoader classLoader, String... basePackages){
        this.basePackages = Arrays.stream(basePackages).filter(StringUtils::isNotNullOrEmpty).toArray(String[]::new);
        this.jarFile = jarFile;
        this.classLoader = this.resolveClassLoader(classLoader);
    }

    private ClassLoader resolveClassLoader(ClassLoader classLoader){

        return classLoader;
    }

    public static JarClassLoader getLoader(String url, String ... basePackages) throws MalformedURLException {

        File jarFile = new File(url);

        // The parent is this class's own loader, so classes it can already see are delegated to it
        // rather than taken from the jar.
        URLClassLoader l = URLClassLoader.newInstance(
                new URL[]{jarFile.toURI().toURL()},
                JarClassLoader.class.getClassLoader());

        return new JarClassLoader(jarFile, l, basePackages);
    }


    public static JarClassLoader getLoader(Class<?> packageBaseClass) throws MalformedURLException {

        String jarUrl = resolveLocationJar(packageBaseClass);

        try {
            // The code-source path may be percent-encoded, for example "%20" for a space, so it is
            // decoded before being used as a file name.
            jarUrl = URLDecoder.decode(jarUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // Only the base class's package and its subpackages are kept.
        return JarClassLoader.getLoader(jarUrl,packageBaseClass.getPackage().getName());
    }

    private static String resolveLocationJar(Class<?> packageBaseClass){
        return packageBaseClass.getProtectionDomain().getCodeSource().getLocation().getPath();
    }



    public String[] getClassPath() throws IOException {

        return this.getDefinitions()
                .values()
                .stream()
                .filter(ObjectUtils::isNotNull)
                .map(ClassDefinition::getClassPath)
                .toArray(String[]::new);
    }

    public Class[] findClasses() throws IOException {

        return this.getDefinitions()
                .values()
                .stream()
                .filter(ObjectUtils::isNotNull)
                .map(ClassDefinition::getClazz)
                .toArray(Class[]::new);
    }

    public Class findClass(String className) throws IOException, ClassNotFoundException {

        if(StringUtils.isNullOrEmpty(className)){
            throw new ClassNotFoundException();
        }

        Map<String,ClassDefinition> map = this.getDefinitions();

        // The key is the exact binary name, such as "org.x.A".
        if(map.containsKey(className)){
            return map.get(className).getClazz();
        }

        throw new ClassNotFoundException();
    }

    public Class[] findClasses(Class supperClass) throws IOException {
        // A null supperClass matches no definition and gives an empty array.
        return this.getDefinitions()
                .values()
                .stream()
                .filter(d->d.isAssignableFrom(supperClass))
                .map(ClassDefinition::getClazz)
                .toArray(Class[]::new);
    }

    public Map<String,ClassDefinition> getDefinitions() throws IOException {

        // Double-checked initialisation on the volatile field.
        if(ObjectUtils.isNull(this.definitions)){

            synchronized (this.sync$){
                if(ObjectUtils.isNull(this.definitions)){
                    // Entries that are not classes, lie outside the base packages, or fail to load
                    // arrive as null and are dropped; toMap throws IllegalStateException if two
                    // entries resolve to the same class name.
                    this.definitions = this.loadDefinitions()
                            .stream()
                            .filter(ObjectUtils::isNotNull)
                            .collect(Collectors.toMap(ClassDefinition::getClassName,d->d));
                }
            }
        }

        return this.definitions;
    }


    private List<ClassDefinition> loadDefinitions() throws IOException {

        List<ClassDefinition> col = new ArrayList<ClassDefinition>();

        // Passing true allows one fallback to a nested-jar copy when the path cannot be opened
        // directly.
        JarFile f = this.resolveJarFile(this.jarFile,true);

        if(Objects.nonNull(f)){
            try
            {
                Enumeration<JarEntry> entries = f.entries();

                while (entries.hasMoreElements())
                {
                    // The JarFile is only used to list entries, while loading goes through
                    // classLoader, so the JarFile can be closed once every entry has been
                    // processed.
                    col.add(this.loadDefinition(entries.nextElement(),this.classLoader));
                }
            }
            finally {
                f.close();
            }
        }

        return col;
    }

    private JarFile resolveJarFile(File file,boolean inJar) throws IOException {

        if(Objects.isNull(file))return null;

        try
        {
            return new JarFile(file);
        }
        catch (IOException e){
            // If the nested copy also cannot be opened, the first IOException is rethrown; passing
            // false on the second attempt stops any further recursion.
            if(inJar){
                JarFile f = this.resolveJarFileInJar(file);
                if(Objects.nonNull(f))return f;
            }
            throw e;
        }
    }

    private JarFile resolveJarFileInJar(File fileInJar) throws IOException {

        // A null result from unzipJar makes resolveJarFile return null, which the caller treats as
        // a failure and rethrows its own IOException.
        File f = this.unzipJar(fileInJar);

        return this.resolveJarFile(f,false);
    }

    // copies a jar nested inside another jar to a temporary file
    private File unzipJar(File fileInJar){

        if(Objects.isNull(fileInJar))return null;

        InputStream is = null;
        FileOutputStream fo = null;

        // Any error while copying makes the method return null, and errors while closing the
        // streams are ignored.
        try {

            File f = this.resolveUnzipFile(fileInJar);

            // Null means the path does not end with ".jar!", so it is not treated as a nested jar.
            if(Objects.isNull(f))return null;

            fo = new FileOutputStream(f);

            is = this.resolveFileInJarInputStream(fileInJar);

            int off = 0;
            int eof = -1;
            int size = JarClassLoader.cacheBufferSize;
            int l = -1;
            byte[] buffer = new byte[size];

            while(true){

                // off is always 0, so each read fills the buffer from its start and each write
                // copies exactly the l bytes just read.
                l = is.read(buffer,off,size);

                if(eof==l){
                    break;
                }

                fo.write(buffer,off,l);
            }

            return f;
        }
        catch (Exception e){
            return null;
        }
        finally {

            if(Objects.nonNull(is)){
                try {
                    is.close();
                }
                catch (Exception e){

                }
            }

            if(Objects.nonNull(fo)){
                try {
                    fo.close();
                }
                catch (Exception e){

                }
            }
        }
    }

    private InputStream resolveFileInJarInputStream(File fileInJar) throws Exception {

        String path = fileInJar.getPath();
        // Cuts at the last "!" and adds the jar scheme, so a path like
        // "file:/app/outer.jar!/lib/inner.jar!" becomes "jar:file:/app/outer.jar!/lib/inner.jar",
        // whose stream yields the inner jar's bytes.
        path = JarClassLoader.jarSchema+path.substring(0,path.lastIndexOf(JarClassLoader.suffixInJarDir));
        URL url = new URL(path);
        return url.openStream();
    }

    private File resolveUnzipFile(File file){

        String path = file.getPath();

        if(!path.endsWith(JarClassLoader.suffixInJar)){
            return null;
        }

        try {

            // Removing the file's own path from its URI path keeps the part before it, and the
            // temporary directory is placed under that prefix.
            path = file.toURI().getPath().replace(path,"");

            // For a file named "inner.jar!" this gives "inner", so the copy goes under
            // "tmp/inner/" with a random UUID name ending in ".jar", which keeps repeated
            // extractions from overwriting each other.
            String fn = file.getName().replace(JarClassLoader.suffixInJar,"");

            path = path+JarClassLoader.tempFileDir+fn;

            File f = new File(path);

            if(!f.exists()){
                f.mkdirs();
            }

            fn = path+"/"+ UUID.randomUUID().toString() + JarClassLoader.suffixJar;

            f = new File(fn);

            if(!f.exists()){
                f.createNewFile();
            }

            return f;
        } catch (IOException e) {

            return null;
        }
    }

    /**
     * Returns null for entries that are not class files and for classes outside the base packages;
     * loadDefinitions passes these on and getDefinitions filters them out.
     */
    private ClassDefinition loadDefinition(JarEntry entry, ClassLoader loader){

        String res = entry.getName();

        if(ClassDefinition.isClassResource(res)){

            String className = ClassDefinition.resolveClassName(res);

            if(this.verifyPackage(className)){
                return ClassDefinition.newInstance(className,loader);
            }
        }

        return null;
    }

    private boolean verifyPackage(String className){

        // With no base packages left, every class entry is admitted; the constructor has already
        // removed null and empty package names.
        if(0==this.basePackages.length)return true;

        // The package itself or its subpackages, so "a.b" does not admit "a.bc.X".
        String pack = Arrays.stream(this.basePackages).filter(p->className.startsWith(p+".")).findFirst().orElse(null);

        return Objects.nonNull(pack);
    }
}
