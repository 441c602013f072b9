/*
 * Immutable carrier that ties a payload to the contract id and transaction id it belongs to,
 * documented for the API model through Swagger annotations. The payload is an untyped Object, so
 * its shape is set entirely by whoever builds the context.
 */
package org.brivobex.data.consumer.server.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel()
public final class DataContext {
    @ApiModelProperty(name = "contractId", value = "合约 id")
    private final String contractId;

    @ApiModelProperty(name = "transactionId", value = "交易 id")
    private final String transactionId;

    @ApiModelProperty(name = "data", value = "数据正文")
    private final Object data;

    public DataContext(String contractId, String transactionId, Object data) {
        this.contractId = contractId;
        this.transactionId = transactionId;
        this.data = data;
    }

    public String getContractId() {
        return contractId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Object getData() {
        return data;
    }
}
