/*
 * Adds transaction signing to the inherited builders. signTransactionLocally serializes the chain
 * id, the transaction and a zero hash, hashes the bytes with SHA-256, signs the digest with the
 * WIF key and attaches that one signature. signTransactionRemotely passes only the derived public
 * key to the API's remote signer.
 */
package org.brivobex.eos.rpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.bitcoinj.core.Sha256Hash;
import org.brivobex.eos.crypto.EosSignatureProcessor;
import org.brivobex.eos.crypto.KeyFormatTransformer;
import org.brivobex.eos.domain.ChainInfo;
import org.brivobex.eos.domain.transaction.SignedTransaction;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.fc.helper.BitwiseHelper;
import org.brivobex.eos.fc.stream.FCObjectOutputStream;
import org.brivobex.eos.rpc.api.EosApi;
import org.brivobex.utils.DigestUtils;

@Data
@Slf4j
public class DefaultEosClient extends AbstractEosTransactionClient implements EosClient {

    public DefaultEosClient(EosApi eosApi) {
        super(eosApi);
    }

    @Override
    public SignedTransaction signTransactionRemotely(UnSignTransaction transaction, String privateKey) {
        // The WIF private key is converted to its public key form, and only that key goes to
        // eosApi.
        String publicKey = new KeyFormatTransformer().fromWifToEosKey(privateKey);
        return eosApi.signTxRemotely(transaction, publicKey);
    }

    @Override
    public SignedTransaction signTransactionLocally(UnSignTransaction transaction, String privateKey) {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        FCObjectOutputStream os = new FCObjectOutputStream(byteStream);
        try {
            // The chain id comes from a fresh getChainInfo call on each signing and is written
            // first, so the signature is tied to that chain.
            os.write(getChainId().getBytes());
            os.writeObject(transaction);
            // EOSIO's signing digest takes a 32-byte hash of context-free data after the
            // transaction, and a zero hash fills that slot here.
            os.write(Sha256Hash.ZERO_HASH.getBytes());
            os.flush();
            // Closing the stream before toByteArray makes sure every buffered byte has reached
            // byteStream before the digest is taken.
            os.close();
            byte[] bytes = byteStream.toByteArray();

            byte[] digest = DigestUtils.sha256(bytes);
            Sha256Hash digestHash = new Sha256Hash(digest);
            System.out.println(digestHash);
            //计算签名
            String signature = new EosSignatureProcessor()
                    .signHash(digestHash, new KeyFormatTransformer().fromWifToPrivateKey(privateKey));
            //组成 signedTransaction
            SignedTransaction signedTrx = new SignedTransaction(transaction);
            // setSignatures sets the list to hold just this one signature.
            signedTrx.setSignatures(Arrays.asList(signature));
            return signedTrx;
        } catch (IOException ex) {
            // Only the stream's IOException is wrapped; a bad key or a failed chain id request
            // reaches the caller as thrown.
            throw new UncheckedIOException(ex);
        }
    }

    private Sha256Hash getChainId() throws IOException {
        ChainInfo chainInfo = getChainInfo();
        return new Sha256Hash(BitwiseHelper.hexStringToByteArray(chainInfo.getChainId()));
    }
}
