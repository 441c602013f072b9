/*
 * Bundles an unsigned transaction with its signatures and a compression mode that defaults to
 * none.
 */
package org.brivobex.eos.domain.transaction;

import java.util.List;

import lombok.Data;

@Data
public class UnpushedTransaction {
    private UnSignTransaction transaction;

    private String compression = "none";

    private List<String> signatures;
}
