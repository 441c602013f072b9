/*
 * Looks up parameter parsers by their result class. It is preloaded with parsers for the six boxed
 * number types, String and Boolean, and subclasses can register more through putParser.
 */
package org.brivobex.utils.rpc.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DefaultRpcParserFactory implements RpcParserFactory {


    private final Map<Class, RpcParser> parsers = new HashMap<>(24);


    public DefaultRpcParserFactory() {
        putParser(new ByteParser());
        putParser(new ShortParser());
        putParser(new IntegerParser());
        putParser(new LongParser());
        putParser(new FloatParser());
        putParser(new DoubleParser());
        putParser(new StringParser());
        putParser(new BooleanParser());
    }


    protected final void putParser(RpcParser parser) {
        // Keyed by getReturnType, so a later parser with the same return type replaces the earlier
        // one.
        parsers.put(parser.getReturnType(), parser);
    }


    @Override
    public RpcParser getParser(Class<?> parserClass) {
        // A null class yields null instead of a map lookup; an unregistered class also yields
        // null.
        if (Objects.isNull(parserClass)) return null;
        return parsers.get(parserClass);
    }


}
