package org.brivobex.utils.rpc;

public final class RsaRpcServiceSignatureHandler implements RpcServiceSignatureHandler {


    /**
     * 私钥
     */
    private final String privateKey;

    /**
     * 公钥
     */
    private final String publicKey;


    public RsaRpcServiceSignatureHandler(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }


    @Override
    public final String sign(RpcServiceInvokeArgument argument) {
        return null;
    }

    @Override
    public final boolean verify(RpcServiceInvokeArgument argument) {
        return true;
    }


}
