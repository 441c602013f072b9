/*
 * Creates an instance of a class through its no-argument constructor and caches it, so repeated
 * newInstance calls on the same wrapper return one object. The public constructor path is tried
 * first; if it fails, a declared zero-parameter constructor is made accessible and invoked
 * instead.
 */
package org.brivobex.utils.clazz;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Objects;

import org.brivobex.utils.ObjectUtils;

public class ClassInstantiation<E> {

    private final Class<E> clazz;
    private E instance;

    private ClassInstantiation(Class<E> clazz){
        this.clazz = clazz;
    }


    public E newInstance(){

        if(Objects.nonNull(this.instance)){
            return this.instance;
        }

        // The cache belongs to this wrapper, so each getInstantiation call starts with no
        // instance.
        return this.instance = this.newInstanceCore();
    }

    private E newInstanceCore(){

        try {
            return this.clazz.newInstance();
        } catch (Exception cause) {
            return this.newInstanceCustom(cause);
        }
    }

    private E newInstanceCustom(Exception error){

        Constructor[] cts = this.clazz.getDeclaredConstructors();

        Constructor ctor = Arrays.stream(cts).filter(c->0==c.getParameterCount()).findFirst().orElse(null);

        if(Objects.isNull(ctor)){
            // When no zero-parameter constructor exists, the exception from the first attempt is
            // the one wrapped.
            throw new ClassInstantiationException(error);
        }

        if(!ctor.isAccessible()){
            ctor.setAccessible(true);
        }

        try {
            return (E)ctor.newInstance();
        }
        catch (Exception cause){
            throw new ClassInstantiationException(cause);
        }
    }

    public static <E> ClassInstantiation<E> getInstantiation(Class<E> clazz){
        if(ObjectUtils.isNull(clazz)){
            throw new InstantiationClassUndefinedException();
        }
        return new ClassInstantiation<>(clazz);
    }
}
