/*
 * Parses text to Double through Double.valueOf, so forms like "1e3" or "NaN" are accepted. Null
 * throws NullPointerException; other bad text throws NumberFormatException.
 */
package org.brivobex.utils.rpc.parser;

/**
 * {@code double} 参数解析器
 */
public class DoubleParser extends AbstractRpcParser<Double> implements RpcParser<Double> {

    @Override
    protected final Class<Double> resolveValueType() {
        return Double.class;
    }

    @Override
    public Double parse(String content) {
        return Double.valueOf(content);
    }

}
