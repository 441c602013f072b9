/*
 * Mutable, publicly fielded form of a contract as stored in Redis; the empty constructor yields a
 * blank record to be filled field by field, and the other copies a DataContract.
 */
package org.brivobex.data.consumer.server.domain;

import java.util.Arrays;
import java.util.Objects;

import org.brivobex.data.consumer.contract.DataContract;

final class RedisDataContractPo {
    public String contractId;
    public RedisDataProducerPo[] producers;
    public boolean requiredAnonymous;
    public String anonymousField;
    public int obfuscateSize;
    public boolean requiredMulti;
    public RedisMultiCalcArgumentPo[] multiCalcArgs;
    public RedisTransactionPackageModePo[] modes;

    public RedisDataContractPo() { }

    /**
     * Null entries are dropped from all three arrays, but each array getter must return non-null,
     * since Arrays.stream throws NullPointerException on a null array; scalar fields are copied as
     * they are.
     */
    RedisDataContractPo(DataContract contract) {
        contractId = contract.getContractId();
        producers = Arrays.stream(contract.getProducers()).filter(Objects::nonNull)
                .map(RedisDataProducerPo::new)
                .toArray(RedisDataProducerPo[]::new);
        requiredAnonymous = contract.isRequiredAnonymous();
        anonymousField = contract.getAnonymousField();
        obfuscateSize = contract.getObfuscateSize();
        requiredMulti = contract.isRequiredMulti();
        multiCalcArgs = Arrays.stream(contract.getMultiCalcArgs()).filter(Objects::nonNull)
                .map(RedisMultiCalcArgumentPo::new)
                .toArray(RedisMultiCalcArgumentPo[]::new);
        modes = Arrays.stream(contract.getPackageModes()).filter(Objects::nonNull)
                .map(RedisTransactionPackageModePo::new)
                .toArray(RedisTransactionPackageModePo[]::new);
    }
}
