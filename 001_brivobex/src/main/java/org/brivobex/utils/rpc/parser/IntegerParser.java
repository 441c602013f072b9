/*
 * Parses decimal text to Integer. Text beyond the int range, such as "3000000000", throws
 * NumberFormatException, as do null and non-numeric text.
 */
package org.brivobex.utils.rpc.parser;

/**
 * {@code int} 的参数解析器
 */
public final class IntegerParser extends AbstractRpcParser<Integer> implements RpcParser<Integer> {

    @Override
    protected final Class<Integer> resolveValueType() {
        return Integer.class;
    }

    @Override
    public Integer parse(String content) {
        return Integer.valueOf(content);
    }

}
