/*
 * Turns the "billing_configs" entry of a contract's data context into TransactionPackageMode
 * values. The entry may be an array of maps or any collection; for a collection, null and non-map
 * elements are dropped first. Each map then goes through EosTransactionMode.resolveMode, and maps
 * that lack a numeric mode or size are skipped, so the result can be shorter than the configured
 * list, or empty.
 */
package org.brivobex.data.consumer.contract.eos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;

final class TransactionPackageModeEosContractResolver extends EosContractResolver<TransactionPackageMode[]> {
    private static final String fieldTransactionPackageModes = "billing_configs";

    private static final TransactionPackageMode[] emptyModes = new TransactionPackageMode[0];

    static final TransactionPackageModeEosContractResolver defaultResolver = new TransactionPackageModeEosContractResolver();

    @Override
    TransactionPackageMode[] resolveData(EosDataContract contract, DataQueryProtocol protocol) {
        Map context = contract.getInfo().getDataContext();
        // A missing entry, or one that is neither a Map array nor a collection, yields the shared
        // empty array.
        Object modes = context.get(fieldTransactionPackageModes);
        Map[] packageModes = ensureTransactionPackageModes(modes);
        if (Objects.isNull(packageModes)) {
            return emptyModes;
        } else {
            return resolveModes(packageModes, contract, protocol);
        }
    }

    private Map[] ensureTransactionPackageModes(Object context) {
        if (Objects.isNull(context)) {
            return null;
        }

        if (context instanceof Map[]) {
            return (Map[])context;
        } else if (context instanceof Collection) {
            // Example: a list holding a map, a null and a string becomes a one-element Map array.
            return (Map[])((Collection)context).stream()
                    .filter(Objects::nonNull)
                    .filter(o -> o instanceof Map)
                    .toArray(Map[]::new);
        } else {
            return null;
        }
    }

    private TransactionPackageMode[] resolveModes(Map[] modes, EosDataContract contract, DataQueryProtocol protocol) {
        List<TransactionPackageMode> col = new ArrayList<>();
        for (Map map : modes) {
            EosTransactionMode m = EosTransactionMode.resolveMode(map);
            if (Objects.nonNull(m)) {
                col.add(new TransactionPackageMode(m.getMode(), m.getSize()));
            }
        }

        return col.toArray(emptyModes);
    }
}
