/*
 * Holds one action receipt, with its receiver, digest and sequence counters, read by fastjson from
 * snake_case keys.
 */
package org.brivobex.eos.domain.transaction.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import lombok.Data;

@Data
public class ActionReceipt {
    @JSONField(name="receiver")
    private String receiver;

    @JSONField(name = "act_digest")
    private String actDigest;

    @JSONField(name="global_sequence")
    private long globalSeq;

    @JSONField(name="recv_sequence")
    private long recvSeq;

    /**
     * Kept as raw nested lists, so the element types of each inner entry are left to fastjson.
     */
    @JSONField(name="auth_sequence")
    private List<List> authSeq;

    @JSONField(name="code_sequence")
    private long codeSeq;

    @JSONField(name="abi_sequence")
    private long abiSeq;
}
