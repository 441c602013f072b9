/*
 * Immutable query request body: the constructor sets each field once and each getter returns it
 * exactly as stored.
 */
package org.brivobex.data.consumer.server.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * Request body of a query: the contract, an optional stored transaction and the query arguments.
 */
@ApiModel()
public final class QueryInput {
    @ApiModelProperty(name = "contractId", value = "合约 id")
    private final String contractId;

    @ApiModelProperty(name = "transactionId", value = "交易 id")
    private final String transactionId;

    @ApiModelProperty(name = "args", value = "查询参数")
    private final Map<String, Object> args;

    public QueryInput(String contractId, String transactionId, Map<String, Object> args) {
        this.contractId = contractId;
        this.transactionId = transactionId;
        // The map is kept as passed, not copied, so later changes made through the caller's
        // reference also show in getArgs.
        this.args = args;
    }

    public String getContractId() {
        return contractId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Map<String, Object> getArgs() {
        return args;
    }
}
