package org.brivobex.eos.domain.account;

import java.io.Serializable;
import java.util.Comparator;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * actor@permission. Ordered by actor, then permission; for valid names the text order is the
 * order of their encoded values.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PermissionLevel implements Serializable, Comparable<PermissionLevel> {

    private String actor;

    private String permission;

    @Override
    public int compareTo(PermissionLevel o) {
        // Throws NullPointerException when actor or permission is null. The comparator is built
        // anew on every call.
        return Comparator.comparing(PermissionLevel::getActor)
                .thenComparing(PermissionLevel::getPermission).compare(this, o);
    }
}
