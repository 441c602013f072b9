/*
 * Carries an account, a start position and an offset for an action-history query; fastjson sends
 * accountName under the key account_name.
 */
package org.brivobex.eos.domain.transaction.meta;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Body of history.get_actions; offset counts from pos.
 */
@Data
@AllArgsConstructor
public class ActionQuery {

    @JSONField(name = "account_name")
    private String accountName;

    private long pos;

    private int offset;
}
