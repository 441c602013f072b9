/*
 * Parses decimal text to Long. Null, non-numeric or out-of-range text throws
 * NumberFormatException.
 */
package org.brivobex.utils.rpc.parser;

/**
 * {@code long} 参数解析器
 */
public class LongParser extends AbstractRpcParser<Long> implements RpcParser<Long> {


    @Override
    protected final Class<Long> resolveValueType() {
        return Long.class;
    }


    @Override
    public Long parse(String content) {
        return Long.valueOf(content);
    }


}
