/*
 * Finds a parameter parser by class, or by a class name that ClassUtils resolves.
 */
package org.brivobex.utils.rpc.parser;

import java.util.Objects;

import org.brivobex.utils.ClassUtils;

public interface RpcParserFactory {


    RpcParser getParser(Class<?> parserClass);


    default RpcParser getParser(String parserClassName) {
        Class<?> parserClass = ClassUtils.ensureClass(parserClassName);
        // A name that resolves to no class gives null without a lookup.
        if (Objects.isNull(parserClass)) return null;
        return getParser(parserClass);
    }


}
