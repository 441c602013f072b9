/*
 * Reflection utilities that DefaultSerializer uses: one collects a class's fields together with
 * inherited ones, superclass fields first; the other tests whether a value is a boxed number, a
 * BigInteger, a BigDecimal or a Boolean.
 */
package org.brivobex.eos.fc.helper;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class ReflectionHelper {
    /**
     * 类似c++模板继承，子类以及父类的所有字段一起返回，但是父类名称匹配exclusiveParent时不再返回，即相当于忽略了exclusiveParent之上的继承链
     */
    public static Iterable<Field> getFieldsUpTo(@Nonnull Class<?> startClass,
                                                @Nonnull Class<?> exclusiveParent) {
        // Recurses up the superclass chain until it reaches exclusiveParent or a class with no
        // superclass. For C extends B extends A with exclusiveParent Object, the result is A's,
        // then B's, then C's declared fields, static and private ones included.
        Class<?> parentClass = startClass.getSuperclass();
        List<Field> parentClassFields = Collections.<Field> emptyList();

        if ((parentClass != null) &&
            (!parentClass.equals(exclusiveParent))) {
            parentClassFields =
                    (List<Field>) getFieldsUpTo(parentClass, exclusiveParent);
        }

        List<Field> currentClassFields =
                Lists.newArrayList(parentClassFields);
        // Within one class the order is whatever getDeclaredFields returns, which Java does not
        // specify.
        Arrays.stream(startClass.getDeclaredFields()).forEach(f -> currentClassFields.add(f));
        return currentClassFields;
    }

    public static boolean isNumericTypedObject(Object obj) {
        // Boolean counts as numeric here, while null and String give false.
        if(obj instanceof Byte ||
                obj instanceof Short ||
                obj instanceof Integer ||
                obj instanceof Long ||
                obj instanceof Boolean  ||
                obj instanceof BigInteger  ||
                obj instanceof BigDecimal) {
            return true;
        }
        return false;
    }

}
