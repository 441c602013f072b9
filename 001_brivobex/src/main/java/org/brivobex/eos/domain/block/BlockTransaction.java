/*
 * Binds one transaction entry of a block, keeping the raw trx payload untyped and a typed copy
 * under trx2.
 */
package org.brivobex.eos.domain.block;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

import org.brivobex.eos.domain.transaction.UnSignTransaction;

/**
 * @Description: 区块交易数据
 */

@Data
public class BlockTransaction {
    /**
     * 交易结果状态
     */
    private String status;
    @JSONField(name = "cpu_usage_us")
    private String cpuUsageUs;
    @JSONField(name = "net_usage_words")
    private String netUsageWords;
    @JSONField(name = "trx")

    private Object blockTrx;

    @JSONField(name = "trx2")
    private BlockTrx trx;


    /**
     * Reads through the typed trx2 object; if that key was absent, trx is null and this throws
     * NullPointerException.
     */
    public UnSignTransaction getUnSignTransaction() {
        return trx.getTransaction();
    }

}
