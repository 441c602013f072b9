/*
 * Extracts the multi-party computation settings from a contract's data context. Only a map under
 * "multi_party_computation" becomes a new EosMultiCalcContext. A null context, a missing entry or
 * a non-map entry all give the shared EosMultiCalcContext.empty instead of null.
 */
package org.brivobex.data.consumer.contract.eos;

import java.util.Map;
import java.util.Objects;

import org.brivobex.data.consumer.DataQueryProtocol;

final class MultiCalcContextEosContractResolver extends EosContractResolver<EosMultiCalcContext> {
    private static final String fieldMultipartyModel = "multi_party_computation";

    /**
     * Holds no state, so this single shared instance can be reused for every contract.
     */
    static final MultiCalcContextEosContractResolver defaultResolver = new MultiCalcContextEosContractResolver();

    @Override
    EosMultiCalcContext resolveData(EosDataContract contract, DataQueryProtocol protocol) {
        final Map context = contract.getInfo().getDataContext();
        if (Objects.isNull(context)) {
            return EosMultiCalcContext.empty;
        }

        Object value = context.get(fieldMultipartyModel);
        if (Objects.isNull(value)) {
            return EosMultiCalcContext.empty;
        }

        if (value instanceof Map) {
            return new EosMultiCalcContext(((Map)value));
        } else {
            return EosMultiCalcContext.empty;
        }
    }
}
