/*
 * Describes one block as fastjson fills it from snake_case keys, with Lombok generating the
 * accessors and a nested list of per-transaction entries. Fields without a JSONField name, such as
 * previous, confirmed and producer, map by their own field names.
 */
package org.brivobex.eos.domain.block;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

import org.brivobex.eos.json.fastjson.UtcTimeDeserializer;

import java.util.Date;
import java.util.List;

/**
 * @Description: 区块信息
 */

@Data
public class BlockInfo {


    private String previous;
    private int confirmed;

    /**
     * The node time has no zone and is read as UTC; the pattern has no fraction part.
     */
    @JSONField(name = "timestamp", format = "yyyy-MM-dd'T'HH:mm:ss", deserializeUsing = UtcTimeDeserializer.class)
    private Date timestamp;

    /**
     * Left as an untyped Object, so fastjson keeps whatever JSON shape arrives here without
     * binding it to a class.
     */
    @JSONField(name = "new_producers")
    private Object newProducers;
    @JSONField(name = "transaction_mroot")
    private String transactionMroot;
    @JSONField(name = "action_mroot")
    private String actionMroot;
    private String producer;
    @JSONField(name = "schedule_version")
    private int scheduleVersion;
    @JSONField(name = "producer_signature")
    private String producerSignature;
    @JSONField(name = "transactions")
    private List<BlockTransaction> transactions;
    @JSONField(name = "id")
    private String id;
    /**
     * A long lets values above the int maximum parse without overflowing; the same holds for
     * refBlockPrefix below.
     */
    @JSONField(name = "block_num")
    private long blockNum;
    @JSONField(name = "ref_block_prefix")
    private long refBlockPrefix;
    @JSONField(name = "header_extensions")
    private List<Object> headerExtensions;
    @JSONField(name = "block_extensions")
    private List<Object> blockExtensions;
}
