/*
 * Presents a stored producer record as a DataProducer, reading its account name, service URI and
 * auth flag from the record on every call.
 */
package org.brivobex.data.consumer.server.domain;

import org.brivobex.data.consumer.DataProducer;

final class DataProducerVo implements DataProducer {
    private final RedisDataProducerPo po;

    DataProducerVo(RedisDataProducerPo po) { this.po = po; }

    @Override
    public String getAccountName() { return po.accountName; }

    @Override
    public String getServiceUri() { return po.serviceUri; }

    @Override
    public boolean isAuth() { return po.auth; }
}
