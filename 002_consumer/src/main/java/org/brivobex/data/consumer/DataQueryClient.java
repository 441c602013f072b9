/*
 * Creates a DataQueryProtocol bound to a new client for an account and private key. Callers see
 * only the protocol, whose query method calls back into doQuery, and doQuery hands the protocol to
 * DataQuerying.
 */
package org.brivobex.data.consumer;

import org.brivobex.data.consumer.query.DataQuerying;

public final class DataQueryClient {
    private final DataQueryProtocol protocol;

    private DataQueryClient(String account, String privateKey) {
        this.protocol = initQueryProtocol(account, privateKey);
    }

    private DataQueryProtocol initQueryProtocol(String account, String privateKey) {
        return new DataQueryProtocol(account, privateKey, this);
    }

    public static DataQueryProtocol newProtocol(String account, String privateKey) {
        var c = new DataQueryClient(account, privateKey);
        return c.protocol;
    }

     Object doQuery() {
        return DataQuerying.query(this.protocol);
    }
}
