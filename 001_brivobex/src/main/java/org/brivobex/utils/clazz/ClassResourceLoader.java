/*
 * Loads a class from a class file at a file-system path and defines it under a supplied binary
 * name. getClass first tries the classes already visible, then creates a fresh loader whose
 * findClass reads the file's bytes; every failure is printed and turned into a null result.
 */
package org.brivobex.utils.clazz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;

public class ClassResourceLoader extends ClassLoader {

    /**
     * Binary name handed to defineClass; it must match the name inside the class file or defining
     * fails, which getClass catches and turns into null.
     */
    private final String className;

    private ClassResourceLoader(String className){
        this.className = className;
    }


    public static Class<?> getClass(String className,String classResourcePath){

        if(StringUtils.isNullOrEmpty(className)){
            return null;
        }

        // Accepts slash and backslash forms, so "org/x/A" and "org\x\A" both become "org.x.A".
        className = className.replace('\\', '.').replace('/', '.');

        if(StringUtils.isNullOrEmpty(classResourcePath)){
            return null;
        }

        try {
            Class cls = resolveLoadedClass(className);
            if(Objects.nonNull(cls)){
                return cls;
            }
            // The file path is passed as the class name, so the parent loader cannot find it and
            // the lookup falls through to findClass. A new loader per call means a class defined
            // here is a distinct Class from one defined by another call.
            return new ClassResourceLoader(className).loadClass(classResourcePath);
        } catch (Throwable err) {
            err.printStackTrace();
            return null;
        }

    }

    private static Class resolveLoadedClass(String className){
        try {
            return Class.forName(className);
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
    }

    /**
     * Treats name as a file path, reads the whole file in 1024-byte chunks into memory, and
     * defines those bytes under className.
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {


        FileInputStream is = null;
        OutputStream os = null;

        try {

            File file = new File(name);
            is = new FileInputStream(file);

            os = new ByteArrayOutputStream();

            int len = 0;
            int size=1024;
            byte[] buffer = new byte[size];

            while(true){

                len = is.read(buffer,0,size);

                if(-1==len){
                    break;
                }

                os.write(buffer,0,len);
            }

            buffer = ((ByteArrayOutputStream) os).toByteArray();

            return defineClass(this.className,buffer,0,buffer.length);

        } catch (IOException err) {
            err.printStackTrace();

        } finally {

            if(!ObjectUtils.isNull(is)){
                try {
                    is.close();
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }

            if(!ObjectUtils.isNull(os)){
                try {
                    os.close();
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
        }

        // Reached only after an IOException; the base implementation throws
        // ClassNotFoundException.
        return super.findClass(name);
    }
}
