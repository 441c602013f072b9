/*
 * Discovers classes by walking the file-system directory that holds each base class's package and
 * loading every ".class" file found there through ClassResourceLoader. find concatenates the
 * results for all base classes in order, keeping duplicates, and the supertype overload filters
 * that combined result afterwards.
 */
package org.brivobex.utils.clazz;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.brivobex.utils.ObjectUtils;

public class ClassFinder {

    private final Class[] basePackageClasses;

    public ClassFinder(Class ... basePackageClasses){
        this.basePackageClasses = basePackageClasses;
    }


    public Class[] find(){
        return this.find(true);
    }

    public Class[] find(boolean searchChild){

        List<Class> col = new ArrayList<>();
        for (Class c:this.basePackageClasses){
            col.addAll(this.findClasses(c,searchChild));
        }
        return col.toArray(new Class[0]);
    }

    public Class[] find(Class<?> supperClass,boolean searchChild){
        // Keeps supperClass itself and its subtypes; supperClass must be non-null because the
        // method reference binds it immediately.
        return Arrays.stream(this.find(searchChild)).filter(supperClass::isAssignableFrom).toArray(Class[]::new);
    }

    private List<Class> findClasses(Class basePackageClass,boolean searchChild){

        String packN = basePackageClass.getPackage().getName();
        String packP = ClassDefinition.resolveClassPath(packN);
        // Resolving "" relative to the class gives the URL of its package directory, whose
        // scheme-specific part becomes the root of the scan.
        String path = URI.create(basePackageClass.getResource("").toString()).getSchemeSpecificPart();
        File f = new File(path);

        List<String> ns = this.findClassResources(f,searchChild);

        // Each file path is turned into a class name relative to the package path and then loaded;
        // files that do not resolve to a class are dropped by the null filter.
        return ns.stream().map(s->ClassResourceLoader.getClass(ClassDefinition.resolveClassName(packP,s),s)).filter(ObjectUtils::isNotNull).collect(Collectors.toList());
    }



    private List<String> findClassResources(File file,boolean searchChild){

        List<String> col = new ArrayList<>();

        String path = file.getPath();

        // A class file ends the recursion and comes back as a one-element list.
        if(ClassDefinition.isClassResource(path)){
            col.add(path);
            return col;
        }

        File[] fs = file.listFiles();

        // listFiles returns null for anything that is not a readable directory, such as a file
        // that is not a class file, so it contributes nothing.
        if(null==fs)return col;

        if(0==fs.length)return col;

        // Without searchChild only the files directly in this directory are taken.
        for (File f:fs) {
            if(searchChild||f.isFile())col.addAll(this.findClassResources(f,searchChild));
        }

        return col;
    }
}
