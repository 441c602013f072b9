/*
 * Creates an object of a given class lazily and keeps it, so one instancer hands back the same
 * object on every call. newInstance guards creation with double-checked locking. Creation first
 * tries Class.newInstance and, if that throws, falls back to the declared no-argument constructor
 * made accessible.
 */
package org.brivobex.utils.clazz;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Objects;

import org.brivobex.utils.ObjectUtils;

/**
 * <p>
 *     通用实例化器 .
 * </p>
 * <p>
 *     首次创建的实例会被缓存 , 之后每次返回同一个实例 .
 * </p>
 * @param <E> 实例类型 .
 */
public class ClassInstancer<E> {
    private final Class<E> clazz ;
    /**
     * Volatile, so threads that read it without the lock in newInstance see the object written
     * inside the lock.
     */
    private volatile E instance ;

    private ClassInstancer(Class<E> clazz) {
        this.clazz = clazz ;
    }

    /**
     * 获取实例 .
     * @return 实例 .
     */
    public E newInstance() throws InstantiationException , IllegalAccessException , InvocationTargetException {
        if(ObjectUtils.isNull(instance)) {
            // The lock is the Class object, so instancers for the same class create one at a time.
            // The second null check stops a thread that waited here from building a second object.
            synchronized (clazz) {
                if(ObjectUtils.isNull(instance)) {
                    instance = newInstanceCore() ;
                }
            }
        }
        return instance ;
    }

    private E newInstanceCore() throws InstantiationException , IllegalAccessException , InvocationTargetException {
        try{
            return clazz.newInstance() ;
        } catch (Exception e) {
            // Any exception from the first attempt, such as an IllegalAccessException from a
            // non-public constructor, leads to the reflective fallback.
            return newInstanceCustom() ;
        }
    }

    private E newInstanceCustom() throws InstantiationException , IllegalAccessException , InvocationTargetException {
        Constructor[] constructors = clazz.getDeclaredConstructors() ;
        // Only a constructor with zero parameters is usable; when there is none,
        // InstantiationException is thrown.
        Constructor noArgConstructor = Arrays.stream(constructors).filter(c->0==c.getParameterCount()).findFirst().orElse(null) ;
        if(Objects.isNull(noArgConstructor)) {
            throw new InstantiationException() ;
        }
        if(!noArgConstructor.isAccessible()) {
            noArgConstructor.setAccessible(true); ;
        }
        return (E)noArgConstructor.newInstance() ;
    }

    /**
     * 获取实例化器 .
     * @param clazz 实例类型 .
     * @param <E> 实例类型 .
     * @return 实例化器 .
     */
    public static <E> ClassInstancer<E> getInstancer(Class<E> clazz)
        throws IllegalArgumentException {
        if(ObjectUtils.isNull(clazz)) {
            throw new IllegalArgumentException("Object class must be not null .") ;
        }
        // Each call returns a new instancer with its own cache, so the object is shared only by
        // callers holding the same instancer.
        return new ClassInstancer<E>(clazz) ;
    }
}
