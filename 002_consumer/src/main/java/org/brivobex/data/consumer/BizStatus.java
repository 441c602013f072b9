/*
 * Defines the fixed set of result statuses of the data consumer, each a numeric code with a
 * message. The constructor is private, so the static fields are the only instances, and a status
 * can be compared by reference. DataQueryException copies a status's code and message when built
 * from it. Codes are grouped by range: 0 and 1 for success, 10000 to 10019 for consumer errors,
 * 20000 and up for Eos errors, and 30000 for Eds errors.
 */
package org.brivobex.data.consumer;

import static org.brivobex.data.consumer.BizConstants.*;

public final class BizStatus {
    private BizStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * The texts for the two success statuses are kept here. Every other message comes from
     * BizConstants through the static import.
     */
    private static final String msgOk = "OK";
    private static final String msgOkButError = "Ok but error !";

    public final static BizStatus ok = new BizStatus(0, msgOk);
    public final static BizStatus okButError = new BizStatus(1, msgOkButError);

    /**
     * errorInner, code 10000, is also the status DataQueryException uses when it is built from a
     * bare Throwable.
     */
    public final static BizStatus errorInner = new BizStatus(10000, msgErrorInner);
    public final static BizStatus requiredContractId = new BizStatus(10001, msgRequiredContractId);
    public final static BizStatus requiredDataProducer = new BizStatus(10002, msgRequiredDataProducer);
    public final static BizStatus outOfBoundObfuscateSize = new BizStatus(10003, msgOutOfBoundObfuscateSize);
    public final static BizStatus requiredObfuscateOrigin = new BizStatus(10004, msgRequiredObfuscateOrigin);
    public final static BizStatus requiredObfuscateField = new BizStatus(10005, msgRequiredObfuscateField);
    public final static BizStatus unavailableMultiCalcResult = new BizStatus(10006, msgUnavailableMultiCalcResult);
    public final static BizStatus unsupportedDataObjectFormula = new BizStatus(10007, msgUnsupportedDataObjectFormula);
    public final static BizStatus errorDataObjectFormat = new BizStatus(10008, msgErrorDataObjectFormat);
    public final static BizStatus unsupportedMultiCalcResultResolver = new BizStatus(10009, msgUnsupportedMultiCalcResultResolver);
    public final static BizStatus requiredTransactionTicks = new BizStatus(10010, msgRequiredTransactionTicks);
    public final static BizStatus requiredProducerTransaction = new BizStatus(10011, msgRequiredProducerTransaction);
    public final static BizStatus unsupportedTransactionMode = new BizStatus(10012, msgUnsupportedTransactionMode);
    public final static BizStatus notFoundTransactionPackageMode = new BizStatus(10013, msgNotFoundTransactionPackageMode);
    public final static BizStatus requiredTransactionPackageMode = new BizStatus(10014, msgRequiredTransactionPackageMode);
    public final static BizStatus requiredContractAccountName = new BizStatus(10015, msgRequiredContractAccountName);
    public final static BizStatus requiredContractAccountKey = new BizStatus(10016, msgRequiredContractAccountKey);
    public final static BizStatus notFoundContractDataProducer = new BizStatus(10017, msgNotFoundContractDataProducer);
    public final static BizStatus undefinedContractContext = new BizStatus(10018, msgUndefinedContractContext);
    public final static BizStatus unsupportedTransactionPush = new BizStatus(10019, msgUnsupportedTransactionPush);

    /**
     * Eos codes start at 20000, above the consumer range that ends at 10019.
     */
    public final static BizStatus errorEosInner = new BizStatus(20000, msgErrorEosInner);
    public final static BizStatus requiredEosContractUri = new BizStatus(20001, msgRequiredEosContractUri);

    public final static BizStatus errorEdsInner = new BizStatus(30000, msgErrorEdsInner);

    /**
     * Both fields are final and set only in the constructor, so a shared status constant cannot
     * change.
     */
    private final int code;
    private final String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
