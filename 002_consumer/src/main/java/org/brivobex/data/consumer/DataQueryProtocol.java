package org.brivobex.data.consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.brivobex.data.consumer.contract.DataContractHandler;
import org.brivobex.data.consumer.obfuscator.DataObfuscator;
import org.brivobex.data.consumer.obfuscator.SimpleDataObfuscator;
import org.brivobex.data.consumer.transaction.TransactionIdentityBuilder;
import org.brivobex.data.consumer.transaction.TransactionMode;
import org.brivobex.data.consumer.transaction.TransactionRepository;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.log.Logger;

public final class DataQueryProtocol {
    //region 公共配置

    private final DataQueryClient client;
    private final String accountName;
    private final String privateKey;
    /**
     * contractId, transactionId, the mode, the query parameters and the producer filter are set
     * only by query. They are null until the first query call and afterwards hold the last call's
     * values.
     */
    private String contractId;
    private String transactionId;
    private String contractUri;

    /**
     * These three collaborators have no defaults and stay null until their setters receive a
     * non-null value.
     */
    private TransactionRepository transactionRepository;
    private DataContractHandler dataContractHandler;
    private TransactionIdentityBuilder transactionIdentityBuilder;
    private Predicate<DataProducer> dataProducerPredicate;

    private int timeoutHttpConnect = defaultTimeoutHttpConnect;// 默认http连接超时10秒
    private int timeoutHttpRead = defaultTimeoutHttpRead;// 默认http读取超时5秒
    private String httpEncoding = defaultHttpEncoding;// 默认使用 utf-8 编码

    private Logger logger = defaultLogger;

    //数据混淆长度
    private int obfuscateSize = defaultObfuscateSize;
    //混淆数据字段
    private String obfuscateField;
    private DataObfuscator dataObfuscator = defaultDataObfuscator;

    /**
     * The tick count starts at 1, and through setTransactionTicks it only ever holds positive
     * values.
     */
    private int transactionTicks = defaultTransactionTicks;
    private TransactionMode transactionMode;
    private Map<String, Object> queryParameters;


    /**
     * This shared map of size zero is returned by getQueryParameters when no parameters were
     * given, so callers never receive null from it.
     */
    private static final Map<String, Object> emptyQueryParameter = new HashMap<>(0);
    /**
     * This is the starting value of minPreviousTransactionSize, which is declared further down
     * beside its getter.
     */
    private static final int defaultMinPreviousTransactionSize = 2;
    private static final int defaultTransactionTicks = 1;// 默认每个数据生产者使用交易1次

    private static final int defaultTimeoutHttpConnect = 10_000;// 默认http默认连接超时10秒
    private static final int defaultTimeoutHttpRead = 5_000;// 默认http默认读取超时5秒
    private static final String defaultHttpEncoding = "utf-8";
    private static final Logger defaultLogger = Logger.ConsoleLogger.logger;
    private static final int defaultObfuscateSize = 5;
    private static final DataObfuscator defaultDataObfuscator = SimpleDataObfuscator.defaultObfuscator;

    //endregion

    //region 公共方法

    DataQueryProtocol(String account, String privateKey, DataQueryClient client) {
        this.client = client;
        this.accountName = account;
        this.privateKey = privateKey;
    }

    /**
     * Like every setter here, this returns the protocol for chaining. When the argument fails its
     * check, the current value stays in place, so invalid input is ignored rather than reported.
     */
    public DataQueryProtocol setContractUri(String contractUri) {
        if (StringUtils.isNotNullOrEmpty(contractUri) && StringUtils.isNotNullOrWhitespace(contractUri))
            this.contractUri = contractUri;

        return this;
    }

    public DataQueryProtocol setTransactionRepository(final TransactionRepository transactionRepository) {
        if (Objects.nonNull(transactionRepository))
            this.transactionRepository = transactionRepository;

        return this;
    }

    public DataQueryProtocol setDataContractHandler(final DataContractHandler dataContractHandler) {
        if (Objects.nonNull(dataContractHandler))
            this.dataContractHandler = dataContractHandler;

        return this;
    }

    public DataQueryProtocol setTransactionIdentityBuilder(final TransactionIdentityBuilder transactionIdentityBuilder) {
        if (Objects.nonNull(transactionIdentityBuilder))
            this.transactionIdentityBuilder = transactionIdentityBuilder;

        return this;
    }

    /**
     * Zero or negative timeouts are dropped, which keeps the 10 000 ms default or the last
     * positive value.
     */
    public DataQueryProtocol setTimeoutHttpConnect(int timeoutHttpConnect) {
        if (0 < timeoutHttpConnect)
            this.timeoutHttpConnect = timeoutHttpConnect;

        return this;
    }

    public DataQueryProtocol setTimeoutHttpRead(int timeoutHttpRead) {
        if (0 < timeoutHttpRead)
            this.timeoutHttpRead = timeoutHttpRead;

        return this;
    }

    public DataQueryProtocol setHttpEncoding(String httpEncoding) {
        if (StringUtils.isNotNullOrEmpty(httpEncoding) && StringUtils.isNotNullOrWhitespace(httpEncoding))
            this.httpEncoding = httpEncoding;

        return this;
    }

    public DataQueryProtocol setLogger(Logger logger) {
        if (Objects.nonNull(logger))
            this.logger = logger;

        return this;
    }

    public DataQueryProtocol setObfuscateSize(int obfuscateSize) {
        if (0 < obfuscateSize)
            this.obfuscateSize = obfuscateSize;

        return this;
    }

    public DataQueryProtocol setObfuscateField(String obfuscateField) {
        if (StringUtils.isNotNullOrEmpty(obfuscateField) && StringUtils.isNotNullOrWhitespace(obfuscateField))
            this.obfuscateField = obfuscateField;

        return this;
    }

    public DataQueryProtocol setDataObfuscator(DataObfuscator dataObfuscator) {
        if (Objects.nonNull(dataObfuscator))
            this.dataObfuscator = dataObfuscator;

        return this;
    }

    public DataQueryProtocol setTransactionTicks(int transactionTicks) {
        if (0 < transactionTicks)
            this.transactionTicks = transactionTicks;

        return this;
    }

    /**
     * This writes the field declared beside its getter. The field starts at 2, and only positive
     * values replace it.
     */
    public DataQueryProtocol setMinPreviousTransactionSize(int minPreviousTransactionSize) {
        if (0 < minPreviousTransactionSize)
            this.minPreviousTransactionSize = minPreviousTransactionSize;

        return this;
    }

    //endregion

    //region 属性

    public String getAccountName() {
        return this.accountName;
    }

    public String getAccountPrivateKey() {
        return this.privateKey;
    }

    public String getContractId() {
        return this.contractId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getContractUri() {
        return this.contractUri;
    }

    public TransactionRepository getTransactionRepository() {
        return this.transactionRepository;
    }

    public DataContractHandler getContractHandler() {
        return this.dataContractHandler;
    }

    public TransactionIdentityBuilder getTransactionIdentityBuilder() {
        return this.transactionIdentityBuilder;
    }

    public Predicate<DataProducer> getDataProducerFilter() {
        return this.dataProducerPredicate;
    }

    public int getHttpConnectTimeoutMilli() {
        return this.timeoutHttpConnect;
    }

    public int getHttpReadTimeoutMilli() {
        return this.timeoutHttpRead;
    }

    public String getHttpEncoding() {
        return this.httpEncoding;
    }

    /**
     * The total budget for one request is the connect time plus the read time. With the defaults,
     * 10 000 + 5 000 gives 15 000 ms.
     */
    public int getHttpRequestTimeoutMilli() {
        return this.timeoutHttpConnect + this.timeoutHttpRead;
    }

    public Logger getLogger() {
        return this.logger;
    }

    /**
     * This never returns null: every protocol without parameters gets the same static empty map
     * instance.
     */
    public Map<String, Object> getQueryParameters() {
        if (Objects.isNull(this.queryParameters))
            return emptyQueryParameter;
        else
            return this.queryParameters;
    }

    public int getObfuscateSize() {
        return this.obfuscateSize;
    }

    public String getObfuscateField() {
        return this.obfuscateField;
    }

    public DataObfuscator getDataObfuscator() {
        return this.dataObfuscator;
    }

    private int minPreviousTransactionSize = defaultMinPreviousTransactionSize;

    public int getMinPreviousTransactionSize() {
        return minPreviousTransactionSize;
    }

    public static final int unspecifiedObfuscateSize = -1;// 未指定数据混淆长度时使用

    /**
     * The mode is null until query has run, since only query assigns it.
     */
    public TransactionMode getTransactionMode() {
        return transactionMode;
    }

    public int getTransactionTicks() {
        return transactionTicks;
    }

    /**
     * The call's inputs are stored in fields before doQuery because doQuery hands over only this
     * protocol. One protocol therefore holds the inputs of one query at a time, and each call
     * replaces the last. A null predicate is stored as is, so getDataProducerFilter may return
     * null.
     */
    public Object query(final TransactionMode mode, final String contractId, final String transactionId, final Map<String, Object> queryParameters, final Predicate<DataProducer> dataProducerPredicate) {
        this.transactionMode = mode;
        this.contractId = contractId;
        this.transactionId = transactionId;
        this.queryParameters = queryParameters;
        this.dataProducerPredicate = dataProducerPredicate;
        return this.client.doQuery();
    }

    /**
     * Passes null as the producer filter, which the five-argument overload stores unchanged.
     */
    public Object query(final TransactionMode mode, final String contractId, final String transactionId, final Map<String, Object> queryParameters) {
        return query(mode, contractId, transactionId, queryParameters, null);
    }

    /**
     * 使用默认交易套餐模式进行数据查询
     **/
    public Object query(final String contractId, final String transactionId, final Map<String, Object> queryParameters) {
        // This delegates through the four-argument overload, so the producer filter is null here
        // too.
        return query(TransactionMode.packageTicks, contractId, transactionId, queryParameters);
    }

    //endregion
}
