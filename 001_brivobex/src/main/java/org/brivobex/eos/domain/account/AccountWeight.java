package org.brivobex.eos.domain.account;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A weighted account permission of an authority, ordered by its permission level.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AccountWeight implements Serializable, Comparable<AccountWeight> {

    private PermissionLevel permission;

    private int weight;

    /**
     * Weight plays no part in the order. Two entries for one permission compare as 0 even when
     * their weights differ and equals says false.
     */
    @Override
    public int compareTo(AccountWeight o) {
        return permission.compareTo(o.permission);
    }
}
