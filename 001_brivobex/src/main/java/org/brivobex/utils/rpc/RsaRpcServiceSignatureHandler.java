/*
 * Signs and checks RPC call arguments with RSA. Signer and verifier build the same byte sequence
 * from the call's fields, and the signature travels in the argument's sign field. Signing uses the
 * private key and wraps any failure in RpcInvokeException. Verifying uses the public key and turns
 * any failure, including unparsable key text, into false. Both keys are kept as strings and parsed
 * again on every call.
 */
package org.brivobex.utils.rpc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.brivobex.utils.JsonUtils;
import org.brivobex.utils.crypto.RsaCryptor;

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
        try {
            RsaCryptor cryptor = new RsaCryptor();
            return cryptor.signature(content(argument), cryptor.loadPrivateKey(privateKey));
        } catch (Exception e) {
            throw new RpcInvokeException(e);
        }
    }

    @Override
    public final boolean verify(RpcServiceInvokeArgument argument) {
        try {
            RsaCryptor cryptor = new RsaCryptor();
            return cryptor.verify(content(argument), argument.getSign(), cryptor.loadPublicKey(publicKey));
        } catch (Exception e) {
            // A failed check is reported as false rather than thrown, so callers cannot tell a bad
            // signature from a bad key.
            return false;
        }
    }

    /**
     * 待签名内容: 服务, 函数, 返回值类型, 令牌, 时间戳及各参数的类型与值
     */
    private static byte[] content(RpcServiceInvokeArgument argument) {
        // The field order is fixed and the sign itself is left out, so both sides produce
        // identical content. The timestamp enters the list as a boxed Long.
        List<Object> fields = new ArrayList<>(Arrays.asList(argument.getService(), argument.getMethod(),
                argument.getReturnType(), argument.getToken(), argument.getTimestamp()));
        // Null parameters add nothing, so they sign the same as an empty array.
        if (Objects.nonNull(argument.getParameters())) {
            for (RpcParameterValue value : argument.getParameters()) {
                fields.add(value.getValueType());
                fields.add(value.getValue());
            }
        }
        // The list is serialized as JSON and encoded in UTF-8, so both sides must use the same
        // JSON form.
        return JsonUtils.toString(fields).getBytes(StandardCharsets.UTF_8);
    }


}
