/*
 * Groups action records with the last irreversible block number, which, as a primitive long, is 0
 * when the JSON omits it.
 */
package org.brivobex.eos.domain.transaction.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import lombok.Data;

@Data
public class ActionHistory {
    private List<ActionMetadata> actions;

    @JSONField(name = "last_irreversible_block")
    private long lastIrreversibleBlock;
}
