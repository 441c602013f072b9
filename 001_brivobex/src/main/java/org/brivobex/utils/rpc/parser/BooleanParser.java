/*
 * Parses a parameter as Boolean. Only "true", in any letter case, gives true; anything else,
 * including null, gives false.
 */
package org.brivobex.utils.rpc.parser;

/**
 * {@code Boolean} 的参数解析器
 */
public class BooleanParser extends AbstractRpcParser<Boolean> {

    @Override
    protected final Class<Boolean> resolveValueType() {
        return Boolean.class;
    }

    @Override
    public Boolean parse(String content) {
        return Boolean.valueOf(content);
    }

}
