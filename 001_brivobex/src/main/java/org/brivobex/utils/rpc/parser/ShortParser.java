/*
 * Parses decimal text to Short. Values outside -32768 to 32767 throw NumberFormatException.
 */
package org.brivobex.utils.rpc.parser;

public class ShortParser extends AbstractRpcParser<Short> implements RpcParser<Short> {


    @Override
    protected final Class<Short> resolveValueType() {
        return Short.class;
    }


    @Override
    public Short parse(String content) {
        return Short.valueOf(content);
    }

}
