/*
 * Parses decimal text to Byte. Null, non-numeric or out-of-range text such as "200" throws
 * NumberFormatException.
 */
package org.brivobex.utils.rpc.parser;

/**
 * {@code byte} 的参数解析器
 */
public class ByteParser extends AbstractRpcParser<Byte> implements RpcParser<Byte> {


    @Override
    protected final Class<Byte> resolveValueType() {
        return Byte.class;
    }


    @Override
    public Byte parse(String content) {
        return Byte.valueOf(content);
    }


}
