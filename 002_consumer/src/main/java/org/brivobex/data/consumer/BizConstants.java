/*
 * Holds the shared constants of the data consumer. They are integer flags for true, false and an
 * invalid value, and the Chinese message texts that BizStatus pairs with numeric codes.
 */
package org.brivobex.data.consumer;

/**
 * The class holds only static constants, and the private constructor keeps it from being
 * instantiated.
 */
public final class BizConstants {
    private BizConstants() {
    }

    //region data consumer

    public static final int bool_true = 1;
    public static final int bool_false = 0;
    public static final int invalidNan = -1;//nan

    /**
     * Each msg constant below is the text of the BizStatus of the matching name. Changing a text
     * here changes the message of that status and of any DataQueryException built from it.
     */
    public static final String msgRequiredContractId = "合约 id 不存在！";
    public static final String msgRequiredDataProducer = "没有指明有效的数据生产者！";
    public static final String msgErrorInner = "内部异常！";
    public static final String msgErrorEosInner = "Eos 内部异常！";
    public static final String msgErrorEdsInner = "Eds 内部异常！";
    public static final String msgOutOfBoundObfuscateSize = "数据混淆长度错误！";
    public static final String msgRequiredObfuscateOrigin = "没有指明混淆数据！";
    public static final String msgRequiredObfuscateField = "没有指明混淆数据字段！";
    public static final String msgUnavailableMultiCalcResult = "多方计算结果不可用！";
    public static final String msgUnsupportedDataObjectFormula = "数据对象计算公式不支持！";
    public static final String msgErrorDataObjectFormat = "数据对象转换失败，格式错误！";
    public static final String msgUnsupportedMultiCalcResultResolver = "多方计算参数不支持！";
    public static final String msgRequiredTransactionTicks = "没有指明数据交易的有效次数！";
    public static final String msgRequiredProducerTransaction = "指定生产者的交易不存在！";
    public static final String msgUnsupportedTransactionMode = "指定的交易模型不支持！";
    public static final String msgNotFoundTransactionPackageMode = "指定的交易套餐模型不存在！";
    public static final String msgRequiredTransactionPackageMode = "交易套餐未定义！";
    public static final String msgRequiredEosContractUri = "没有指明 EOS 合约 uri 地址！";
    public static final String msgRequiredContractAccountName = "没有指明合约账户名称！";
    public static final String msgRequiredContractAccountKey = "没有指明合约账户 key ！";
    public static final String msgNotFoundContractDataProducer = "没有找到签约的数据生产者！";
    public static final String msgUndefinedContractContext = "没有找到合约数据内容！";
    public static final String msgUnsupportedTransactionPush = "交易无法推送到合约！";

    //endregion
}
