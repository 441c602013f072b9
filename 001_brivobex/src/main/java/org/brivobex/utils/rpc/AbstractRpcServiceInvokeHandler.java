/*
 * Turns a proxied call into a self-describing invocation record and hands it to subclasses. invoke
 * captures the service name, method name, return type name, parameter values, a Unix-seconds
 * timestamp, a token and an optional signature in an InvokeArgument, then calls doInvoke with the
 * parser factory. The token comes from the RpcServiceTokenBuilder or, without one, from the
 * current Unix seconds. The signature is computed by the RpcServiceSignatureHandler over the
 * finished record, or left null without one.
 */
package org.brivobex.utils.rpc;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

import org.brivobex.utils.DateUtils;
import org.brivobex.utils.rpc.parser.DefaultRpcParserFactory;
import org.brivobex.utils.rpc.parser.RpcParser;
import org.brivobex.utils.rpc.parser.RpcParserFactory;

public abstract class AbstractRpcServiceInvokeHandler implements RpcServiceInvokeHandler {

    /**
     * Subclass that only forwards to putParser, so the varargs constructor can register parsers on
     * a DefaultRpcParserFactory.
     */
    private final class InvokeParserFactory extends DefaultRpcParserFactory {
        void put(RpcParser parser) {
            super.putParser(parser);
        }
    }

    private final class InvokeArgument implements RpcServiceInvokeArgument{

        private final String service;
        private final String method;
        private final String returnType;
        private final RpcParameterValue[] args;
        private final long timestamp;
        private final String token;
        private final String sign;

        InvokeArgument(String service, Method method, RpcParameterValue[] args) {
            this.service = service;
            this.method = method.getName();
            this.returnType = method.getReturnType().getName();
            this.args =args;
            timestamp = DateUtils.unixSec();
            token=ensureToken();
            // Must stay last: sign receives this record and may read its getters, so every other
            // field, token included, has to be assigned first or the signature would cover null or
            // zero values.
            sign=ensureSign(this);
        }

        @Override
        public String getService() {
            return service;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public String getReturnType() {
            return returnType;
        }

        @Override
        public RpcParameterValue[] getParameters() {
            return args;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String getSign() {
            return sign;
        }
    }

    private String ensureToken(){
        if(Objects.isNull(tokenBuilder)){
            // A separate clock read rendered as decimal text; it is not taken from the record's
            // timestamp field.
            return String.valueOf(DateUtils.unixSec());
        }
        return tokenBuilder.buildToken();
    }

    private String ensureSign(RpcServiceInvokeArgument argument){
        if(Objects.isNull(signatureHandler)){
            return null;
        }
        return signatureHandler.sign(argument);
    }

    private final RpcServiceTokenBuilder tokenBuilder;
    private final RpcServiceSignatureHandler signatureHandler;
    private final RpcParserFactory parserFactory;

    public AbstractRpcServiceInvokeHandler(
            RpcServiceTokenBuilder tokenBuilder,
            RpcServiceSignatureHandler signatureHandler,
            RpcParserFactory parserFactory
    ) {
        this.tokenBuilder = tokenBuilder;
        this.signatureHandler = signatureHandler;
        this.parserFactory = parserFactory;
    }

    public AbstractRpcServiceInvokeHandler(
            RpcServiceTokenBuilder tokenBuilder,
            RpcServiceSignatureHandler signatureHandler,
            RpcParser... customParsers
    ){
        this.tokenBuilder = tokenBuilder;
        this.signatureHandler = signatureHandler;
        // Builds a fresh factory holding these parsers; the array must be non-null, while null
        // entries are skipped in ensureFactory.
        this.parserFactory = ensureFactory(customParsers);
    }

    private RpcParserFactory ensureFactory(RpcParser[] parsers) {
        InvokeParserFactory factory=new InvokeParserFactory();
        Arrays.stream(parsers)
                .filter(Objects::nonNull)
                .forEach(factory::put);
        return factory;
    }

    @Override
    public final Object invoke(RpcServiceInfo serviceInfo, Method method, RpcParameterValue[] args) {
        // A new record, and so a new timestamp, token and signature, is built for every call.
        InvokeArgument arg=new InvokeArgument(serviceInfo.getServiceName(),method,args);
        return doInvoke(method,serviceInfo,arg,parserFactory);
    }

    protected abstract Object doInvoke(Method method, RpcServiceInfo serviceInfo, RpcServiceInvokeArgument argument, RpcParserFactory parserFactory);

}
