/*
 * Parser for String parameters that returns the raw content unchanged, including null or empty.
 */
package org.brivobex.utils.rpc.parser;

/**
 * {@code String} 参数解析器
 */
public class StringParser extends AbstractRpcParser<String> implements RpcParser<String> {

    @Override
    protected final Class<String> resolveValueType() {
        return String.class;
    }

    @Override
    public String parse(String content) {
        return content;
    }

}
