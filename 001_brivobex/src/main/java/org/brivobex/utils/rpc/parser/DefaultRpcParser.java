/*
 * Fallback parser that reads JSON into an object. It reports the interface type as its result type
 * but deserializes into the implementation type, and wraps any failure in RpcException.
 */
package org.brivobex.utils.rpc.parser;

import org.brivobex.utils.JsonUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.rpc.RpcException;

public class DefaultRpcParser<T> extends AbstractRpcParser<T> {


    /**
     * Concrete class the JSON is read into. With the one-argument constructor, both fields hold
     * the same type.
     */
    private final Class<T> implType;
    private final Class<T> interfaceType;


    public DefaultRpcParser(Class<T> implType, Class<T> interfaceType) {
        this.implType = implType;
        this.interfaceType = interfaceType;
    }

    public DefaultRpcParser(Class<T> type) {
        this(type, type);
    }


    @Override
    protected final Class<T> resolveValueType() {
        return interfaceType;
    }


    @Override
    public final T parse(String content) {
        // Null or empty content gives null without trying to deserialize.
        if (StringUtils.isNullOrEmpty(content)) {
            return null;
        }
        try {
            return doParse(content, implType);
        } catch (Exception cause) {
            throw new RpcException(cause);
        }
    }


    /**
     * Subclasses may override this to change how content is read; parse wraps whatever it throws.
     */
    protected T doParse(String content, Class<T> type) throws Exception {
        return JsonUtils.toObject(content, type);
    }


}
