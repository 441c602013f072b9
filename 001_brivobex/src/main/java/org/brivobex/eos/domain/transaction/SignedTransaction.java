/*
 * Extends the unsigned transaction with signature strings and context-free data, both marked for
 * default binary serialization. The context-free data is mapped to the context_free_data JSON key
 * for both fastjson and Jackson. Instances are built from an unsigned transaction and can be
 * converted into an unpushed wrapper.
 */
package org.brivobex.eos.domain.transaction;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import org.brivobex.eos.fc.EOSTypeEnum;
import org.brivobex.eos.fc.annotations.BinSerializeOptions;

@Data
public class SignedTransaction extends UnSignTransaction {

    @BinSerializeOptions(eosType = EOSTypeEnum.DEFAULT)
    List<String> signatures;

    @BinSerializeOptions(eosType = EOSTypeEnum.DEFAULT)
    @JSONField(name = "context_free_data")
    @JsonProperty("context_free_data")
    List<String> contextFreeData;

    /**
     * Copies only the nine header and action fields of the given transaction, so signatures and
     * context-free data stay null until they are set.
     */
    public SignedTransaction(UnSignTransaction tx) {
        super(tx.getExpiration(),
                tx.getRefBlockNum(),
                tx.getRefBlockPrefix(),
                tx.getNetUsageWords(),
                tx.getMaxCpuUsageMs(),
                tx.getDelaySec(),
                tx.getContextFreeActions(),
                tx.getActions(),
                tx.getTransactionExtensions());
    }

    public SignedTransaction() {
    }

    public UnpushedTransaction toUnpushedTransaction() {
        // Builds a plain unsigned copy of the inherited fields, and the signatures are set on the
        // wrapper beside it rather than inside it; compression is always fixed to none.
        UnSignTransaction unsignedTx = new UnSignTransaction(this.getExpiration(),
                this.getRefBlockNum(),
                this.getRefBlockPrefix(),
                this.getNetUsageWords(),
                this.getMaxCpuUsageMs(),
                this.getDelaySec(),
                this.getContextFreeActions(),
                this.getActions(),
                this.getTransactionExtensions());
        UnpushedTransaction upTx = new UnpushedTransaction();
        upTx.setTransaction(unsignedTx);
        upTx.setSignatures(this.getSignatures());
        upTx.setCompression("none");
        return upTx;
    }
}
