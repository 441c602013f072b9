/*
 * Field annotation that DefaultSerializer reads at runtime: only fields carrying it are
 * serialized, and its eosType, DEFAULT when omitted, picks the serializer.
 */
package org.brivobex.eos.fc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.brivobex.eos.fc.EOSTypeEnum;

@Target(value = { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
//以上注解用来后续反射获取注解内容，否则属性的注解内容只能在class字节码里通过javac编译获取
@Inherited
public @interface BinSerializeOptions {
    EOSTypeEnum eosType() default EOSTypeEnum.DEFAULT;
}
