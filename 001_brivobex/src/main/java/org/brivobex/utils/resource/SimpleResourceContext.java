/*
 * Resource context over the classes that JarClassLoader finds at a local path, with null entries
 * filtered out. resolveInvoker returns the one class that ClassUtils.isAssignableFrom(c,
 * entryClass) accepts. It throws ResourceInvokerNotFoundException when none match and
 * ResourceInvokerMultiException when several do, so each entry type needs exactly one match. Both
 * factories reject a null or empty digest, but the digest is only stored here and is not compared
 * with the file.
 */
package org.brivobex.utils.resource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.brivobex.utils.ClassUtils;
import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.clazz.JarClassLoader;

public class SimpleResourceContext implements ResourceContext {

    private final String resourceDigest;
    private final List<Class> classes;

    private SimpleResourceContext(String resourceDigest,Class[] classes){
        this.resourceDigest = resourceDigest;
        // Arrays.stream needs a non-null array, so newInstance with a null class array fails here
        // with NullPointerException.
        this.classes = Arrays.stream(classes).filter(ObjectUtils::isNotNull).collect(Collectors.toList());
    }

    @Override
    public String getDigest() {
        return resourceDigest;
    }

    @Override
    public Class<?> resolveInvoker(Class<?> entryClass) {

        if (ObjectUtils.isNull(entryClass)){
            throw new IllegalArgumentException("resource entry class is required .");
        }

        if (ObjectUtils.isNull(classes)){
            throw new ResourceInvokerNotFoundException();
        }

        Class[] arr = classes.stream()
                .filter(c -> ClassUtils.isAssignableFrom(c,entryClass)).toArray(Class[]::new);

        if (0 == arr.length){
            throw new ResourceInvokerNotFoundException();
        }

        if (1 < arr.length){
            throw new ResourceInvokerMultiException();
        }

        return arr[0];
    }

    public static SimpleResourceContext resolveResource(String resourceDigest,String resourceUrl) throws IOException {
        verifyResourceDigest(resourceDigest);
        // resourceUrl is a local path here: the path part of a file URL, or a file that
        // RemoteResourceUri downloaded and already hash-checked.
        Class[] classes = JarClassLoader.getLoader(resourceUrl).findClasses();
        return new SimpleResourceContext(resourceDigest,classes);
    }

    public static SimpleResourceContext newInstance(String resourceDigest,Class[] classes){
        verifyResourceDigest(resourceDigest);
        return new SimpleResourceContext(resourceDigest,classes);
    }

    private static void verifyResourceDigest(String resourceDigest){
        if (StringUtils.isNullOrEmpty(resourceDigest)){
            throw new IllegalArgumentException("resource digest must be not null .");
        }
    }
}
