/*
 * Base for the REST controllers that builds a fresh query protocol on every call from the injected
 * configuration, the Redis transaction repository and the logger.
 */
package org.brivobex.data.consumer.server.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.brivobex.data.consumer.DataQueryClient;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContractHandler;
import org.brivobex.data.consumer.server.config.PropertyConfig;
import org.brivobex.data.consumer.server.domain.RedisTransactionRepository;
import org.brivobex.data.consumer.server.util.SpringUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.log.Logger;

abstract class BaseController {
    @Autowired
    private PropertyConfig config;
    @Autowired
    private RedisTransactionRepository transactionRepository;
    @Autowired
    private Logger logger;

    /**
     * Account and private key seed the protocol; contract URI, logger and repository are set next,
     * and the optional contract handler last.
     */
    DataQueryProtocol getQuery() throws Exception {
        DataQueryProtocol p = DataQueryClient.newProtocol(config.getConsumerAccount(), config.getConsumerPrivateKey())
                .setContractUri(config.getContractApi())
                .setLogger(logger)
                .setTransactionRepository(transactionRepository);
        resolveContractResolver(p);
        return p;
    }

    private void resolveContractResolver(DataQueryProtocol protocol) throws Exception {
        String rs = config.getContractResolver();
        // An absent or blank setting leaves the protocol without a handler from here.
        if (StringUtils.isNullOrEmpty(rs) || StringUtils.isNullOrWhitespace(rs)) { return; }
        // The setting must name a class on the classpath, or Class.forName throws; the bean
        // fetched for it must be a DataContractHandler, or the cast throws ClassCastException.
        DataContractHandler r = (DataContractHandler)
                SpringUtils.getBean(Class.forName(rs));
        protocol.setDataContractHandler(r);
    }
}
