/*
 * Parses text to Float through Float.valueOf, so forms like "1e3" or "NaN" are accepted. Null
 * throws NullPointerException; other bad text throws NumberFormatException.
 */
package org.brivobex.utils.rpc.parser;

/**
 * {@code float} 的参数解析器
 */
public class FloatParser extends AbstractRpcParser<Float> implements RpcParser<Float> {

    @Override
    protected final Class<Float> resolveValueType() {
        return Float.class;
    }

    @Override
    public Float parse(String content) {
        return Float.valueOf(content);
    }

}
