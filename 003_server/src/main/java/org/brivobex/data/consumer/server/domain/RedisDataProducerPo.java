/*
 * Mutable stored form of a producer's account name, service URI and auth flag, filled from a
 * DataProducer or left empty by the no-argument constructor.
 */
package org.brivobex.data.consumer.server.domain;

import org.brivobex.data.consumer.DataProducer;

final class RedisDataProducerPo {
    public String accountName;
    public String serviceUri;
    public boolean auth;

    RedisDataProducerPo(DataProducer producer) {
        accountName = producer.getAccountName();
        auth = producer.isAuth();
        serviceUri = producer.getServiceUri();
    }

    public RedisDataProducerPo() { }
}
