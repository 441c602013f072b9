/*
 * Pins the EOS binary encoding down to bytes. NameUtils is checked on names, FCObjectOutputStream
 * on a whole transaction against TRANSACTION_HEX, and DefaultEosClient's local signing against a
 * digest rebuilt by hand. The signing test mocks EosApi so the chain id comes from CHAIN_ID
 * without a node. transaction() supplies the same field values that TRANSACTION_HEX spells out, so
 * the same object serves both tests.
 */
package org.brivobex.eos.fc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.brivobex.eos.crypto.EosSignatureProcessor;
import org.brivobex.eos.crypto.KeyFormatTransformer;
import org.brivobex.eos.domain.ChainInfo;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.Authorizer;
import org.brivobex.eos.domain.transaction.SignedTransaction;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.fc.buffer.FcBuffer;
import org.brivobex.eos.fc.helper.BitwiseHelper;
import org.brivobex.eos.fc.stream.FCObjectOutputStream;
import org.brivobex.eos.rpc.DefaultEosClient;
import org.brivobex.eos.rpc.api.EosApi;
import org.brivobex.eos.util.NameUtils;
import org.brivobex.utils.DigestUtils;
import org.junit.jupiter.api.Test;

class EosBinaryFormTest {

    private static final String WIF = "5KQwrPbwdL6PhXujxW37FSSQZ1JiwsST4cqQzDeyXtP79zkvFD3";
    /**
     * The mocked chain id reaches only the signed digest, as its prefix; it is not part of
     * TRANSACTION_HEX.
     */
    private static final String CHAIN_ID = "cf057bbfb72640471fd910bcb67639c22df9f92470936cddc1ade0e2f2e7dc4f";

    /**
     * Worked out from the format: uint32/uint16 little-endian, varuint32 7 bits a byte, names as
     * little-endian uint64, vectors and bytes led by a varuint32 count.
     */
    private static final String TRANSACTION_HEX = ""
            + "80ad2a5c"            // expiration 2019-01-01T00:00:00Z = 1546300800 s = 0x5c2aad80
            + "3412"                // ref_block_num 0x1234
            + "efcdab89"            // ref_block_prefix 0x89abcdef
            + "00"                  // net_usage_words 0
            + "00"                  // max_cpu_usage_ms 0
            + "ac02"                // delay_sec 300 = 0b10_0101100 -> 0xac, 0x02
            + "00"                  // context_free_actions: none
            + "01"                  // actions: one
            + "00a6823403ea3055"    //   account eosio.token
            + "000000572d3ccdcd"    //   name transfer
            + "01"                  //   authorization: one
            + "0000000000ea3055"    //     actor eosio
            + "00000000a8ed3232"    //     permission active
            + "020aff"              //   data: 2 bytes 0a ff
            + "00";                 // transaction_extensions: none

    /**
     * Each expected string is the eight name bytes in wire order, lowest first, so the hex reads
     * as the uint64 with its bytes reversed.
     */
    @Test
    void namesEncodeAsLittleEndianBase32() {
        // eosio: e=10 o=20 s=24 i=14 o=20 in 5 bits each from the top -> 0x5530ea0000000000
        assertEquals("0000000000EA3055", new FcBuffer(NameUtils.nameToBytes("eosio")).toString());
        // active: 6 8 25 14 27 10 -> 0x3232eda800000000
        assertEquals("00000000A8ED3232", new FcBuffer(NameUtils.nameToBytes("active")).toString());
        // '.' is 0 and '1' is 1: "1.1" -> 00001 00000 00001 -> 0x0802000000000000
        assertEquals("0000000000000208", new FcBuffer(NameUtils.nameToBytes("1.1")).toString());
        // twelve z (31) fill 60 bits; a 13th j (15) fills the last 4
        assertEquals("FFFFFFFFFFFFFFFF", new FcBuffer(NameUtils.nameToBytes("zzzzzzzzzzzzj")).toString());
    }

    @Test
    void transactionBinaryFormMatchesTheFormat() throws IOException {
        // Byte-for-byte comparison, so any change of field order, width or byte order in the
        // serializers shows up here.
        assertEquals(TRANSACTION_HEX, toHex(binary(transaction())));
    }

    @Test
    void signTransactionLocallySignsChainIdTransactionAndZeroHash() {
        EosApi api = mock(EosApi.class);
        ChainInfo info = new ChainInfo();
        info.setChainId(CHAIN_ID);
        when(api.getChainInfo()).thenReturn(info);

        // signTransactionLocally takes the chain id from the mocked getChainInfo.
        SignedTransaction signed = new DefaultEosClient(api).signTransactionLocally(transaction(), WIF);

        // The signed bytes are the chain id, the 53 packed transaction bytes and 32 zero bytes,
        // 117 in all, hashed once with SHA-256.
        byte[] digest = DigestUtils.sha256(BitwiseHelper.hexStringToByteArray(CHAIN_ID + TRANSACTION_HEX + "00".repeat(32)));
        assertEquals(1, signed.getSignatures().size());
        // verifyHash recovers the public key from the signature, so this passes when the client
        // signed exactly these bytes with the WIF key.
        assertTrue(new EosSignatureProcessor().verifyHash(digest, signed.getSignatures().get(0),
                new KeyFormatTransformer().fromWifToEosKey(WIF)));
    }

    private static UnSignTransaction transaction() {
        Action transfer = new Action();
        transfer.setAccount("eosio.token");
        transfer.setName("transfer");
        transfer.setAuthorization(Arrays.asList(new Authorizer("eosio", "active")));
        // The hex text becomes a bytes field: the length 02, then 0a ff.
        transfer.setData("0aff");
        // In TRANSACTION_HEX order: expiration 1546300800000 ms, ref block 0x1234, prefix
        // 0x89abcdef, zero net and CPU limits, 300 s delay, no context-free actions, the one
        // transfer, no extensions.
        return new UnSignTransaction(new Date(1546300800000L), 0x1234L, 0x89abcdefL, 0L, (short) 0, 300L,
                Collections.emptyList(), Arrays.asList(transfer), Collections.emptyList());
    }

    private static byte[] binary(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FCObjectOutputStream out = new FCObjectOutputStream(bytes)) {
            // Closing the FCObjectOutputStream also closes the ByteArrayOutputStream, which leaves
            // its contents in place, so toByteArray still works afterwards.
            out.writeObject(obj);
        }
        return bytes.toByteArray();
    }

    private static String toHex(byte[] bytes) {
        // FcBuffer prints upper-case hex, as the name assertions show, so the text is lowered to
        // match TRANSACTION_HEX.
        return new FcBuffer(bytes).toString().toLowerCase();
    }
}
