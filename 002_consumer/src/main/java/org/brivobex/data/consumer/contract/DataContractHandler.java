package org.brivobex.data.consumer.contract;

import org.brivobex.data.consumer.DataQueryProtocol;

/**
 * 数据合约处理指令。
 */
public interface DataContractHandler {

    /**
     * 数据合约各数据节点间的约定行为解析器。
     *
     * @param contractId 合约ID。
     * @param protocol 请求参数主体接口。
     */
    public DataContract resolveContract(String contractId, DataQueryProtocol protocol);

}
