/*
 * Loads a contract's definition by reading its "stats" table, using the contract ID as both scope
 * and code. It wraps the first non-null row in an EosContractInfo. A contract without such a row
 * raises ContractContextUndefinedException, which aborts EosDataContract construction because this
 * resolver runs first there.
 */
package org.brivobex.data.consumer.contract.eos;

import java.util.List;
import java.util.Objects;

import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.ContractContextUndefinedException;
import org.brivobex.eos.domain.table.Row;

/**
 * EOS数据合约，合约定义元数据解析器。
 */
final class EosContractInfoResolver extends EosContractResolver<EosContractInfo> {

    private static final String tableName = "stats";

    /**
     * Shared instance used by every EosDataContract.
     */
    static final EosContractInfoResolver defaultResolver = new EosContractInfoResolver();

    // region EosContractInfoResolver's core methods

    @Override
    EosContractInfo resolveData(EosDataContract dataContract, DataQueryProtocol protocol) {

        String contractId = dataContract.getContractId();

        // getRows returns null for an empty table, which is treated the same as a missing
        // contract.
        List<Row> rows = getRows(contractId, contractId, tableName, dataContract.getClient());
        if(Objects.isNull(rows)) {
            throw new ContractContextUndefinedException(contractId);
        }
        // Null rows are skipped. A table holding only null rows fails the same way as an empty
        // one.
        Row row = rows.stream().filter(Objects::nonNull).findFirst().orElse(null);
        if(Objects.isNull(row)) {
            throw new ContractContextUndefinedException(contractId);
        }

        return new EosContractInfo(row);
    }

    // endregion EosContractInfoResolver's core methods

}
