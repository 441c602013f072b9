/*
 * Creates DataContract instances for EOS-style chains. It requires a non-blank contract URI in the
 * protocol. For every call it builds a fresh EosApiImpl and DefaultEosClient on that URI. It then
 * returns a new EosDataContract, which reads all its tables during construction. Nothing is
 * cached, so each call repeats the chain reads.
 */
package org.brivobex.data.consumer.contract.eos;

import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.contract.DataContractHandler;
import org.brivobex.eos.rpc.DefaultEosClient;
import org.brivobex.eos.rpc.EosClient;
import org.brivobex.eos.rpc.api.EosApi;
import org.brivobex.eos.rpc.api.EosApiImpl;
import org.brivobex.utils.StringUtils;

/**
 * 基于EOS系区块链的数据合约核心指令实现。
 */
public final class EosDataContractHandler implements DataContractHandler {

    /**
     * Shared instance. The handler keeps no state, so one instance serves every caller.
     */
    public static final EosDataContractHandler defaultHandler = new EosDataContractHandler();

    // region EosDataContractHandler's core methods

    /**
     * 数据合约实现解析器。
     */
    @Override
    public DataContract resolveContract(String contractId, DataQueryProtocol protocol) {

        String contractUri = ensureContractUri(contractId, protocol);

        EosApi api = new EosApiImpl(contractUri);
        EosClient client = new DefaultEosClient(api);

        return new EosDataContract(contractId, client, protocol);
    }

    private String ensureContractUri(String contractId, DataQueryProtocol protocol) {
        String eosContractUri = protocol.getContractUri();
        // A null, empty or whitespace-only URI throws EosContractUriUndefinedException naming the
        // contract, before any client is built.
        if (StringUtils.isNullOrEmpty(eosContractUri) || StringUtils.isNullOrWhitespace(eosContractUri)) {
            throw new EosContractUriUndefinedException(contractId);
        }
        return eosContractUri;
    }

    // endregion EosDataContractHandler's core methods

}
