/*
 * Runs a data query in four steps: it turns the protocol into a transaction, picks that
 * transaction's data producers, sends the same JSON arguments to each producer's "/query" endpoint
 * in parallel, and merges the replies. The static query method chooses a subclass instance by the
 * transaction mode code, using a map that is built lazily once. Each query makes its own result
 * queue and thread pool. The final resolveQuery fixes the step order, and subclasses change single
 * steps through the protected hooks. A producer that fails yields an error result, which the
 * default merge logs and leaves out.
 */
package org.brivobex.data.consumer.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.multi.MultiCalcResultResolver;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionMode;
import org.brivobex.data.consumer.transaction.TransactionModeUnsupportedException;
import org.brivobex.utils.JsonUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.http.HttpClient;
import org.brivobex.utils.log.Logger;

/**
 * <p>数据查询
 * <p>数据查询包含 数据交易筛选, 数据提供者筛选, 数据查询
 *
 * <p>数据查询调用过程分为:
 * <ul>
 *     <li>通过协议信息 [数据提供者筛选条件]+[交易包查询条件]+[交易查询参数] ==> [数据交易]
 *     <li>通过数据提供者筛选条件, 从[数据交易]中 [数据提供方筛选] ==> [数据提供方列表]
 *     <li>针对数据供方列表, 按照 [数据交易查询参数] ==> 依次执行 [异步] [查询] ==> [数据查询结果]
 * </ul>
 */
public abstract class DataQuerying {

    /**
     * Shared instance that QueryResult returns when a reply's data field is missing or is neither
     * a String nor a Map.
     */
    private static final Map<String, Object> emptyData = new HashMap<>(0);
    /**
     * Captures a URI without its trailing slashes or backslashes; used only by
     * ensureProducerServerUri(String).
     */
    private static final Pattern producerServerUriPattern ;
    private static final String producerServerUriPatternGroup = "c" ;
    static {
        StringBuilder b = new StringBuilder() ;
        // Builds the regex (?<c>\S+)(\\|/)+$, where group "c" holds the non-blank text before one
        // or more slash or backslash characters that end the input.
        b .append("(?<") .append(producerServerUriPatternGroup) .append(">") .append("\\S+") .append(")") .append("(\\\\|/)+$") ;
        producerServerUriPattern = Pattern.compile(b.toString()) ;
    }

    /**
     * Path appended to each producer's base URI to form the endpoint that gets the POST.
     */
    private static final String producerQueryRouter = "/query" ;

    /**
     * Lock used only by initQueries, so that the mode map is built once.
     */
    private static final Object syncLocker = new Object() ;
    /**
     * Map from TransactionMode code to the instance that handles it; null until the first call to
     * query.
     */
    private static volatile Map<Byte, DataQuerying> queries ;

    /**
     * Double-checked lazy initialisation; the field is volatile, so the map is published fully
     * built.
     */
    private static void initQueries() {
        if (Objects.isNull(queries)) {
            synchronized (syncLocker) {
                if (Objects.isNull(queries)) {
                    DataQuerying[] arr = new DataQuerying[] {
                            new BatchDataQuerying()
                            , new TimeForBatchDataQuerying()
                    } ;
                    // Instances whose supportTransactionMode returns null are not registered;
                    // Collectors.toMap throws IllegalStateException if two instances report the
                    // same code.
                    queries = Arrays .stream(arr) .filter(q -> Objects.nonNull(q.supportTransactionMode())) .collect(Collectors.toMap(q -> q.supportTransactionMode().getCode(), q -> q)) ;
                }
            }
        }
    }

    /**
     * Public entry point: builds the registry if needed, then routes by the protocol's mode code;
     * a code with no registered instance throws TransactionModeUnsupportedException.
     */
    public static Object query(DataQueryProtocol protocol) {
        DataQuerying.initQueries();
        byte mode = protocol.getTransactionMode().getCode() ;
        DataQuerying q = queries .get(mode) ;
        if (Objects.isNull(q)) {
            throw new TransactionModeUnsupportedException(mode) ;
        }
        return q .resolveQuery(protocol) ;
    }

    /**
     * Final, so no subclass can reorder the steps: resolve the transaction, query every producer,
     * then merge the results into the caller's return value.
     */
    final Object resolveQuery(DataQueryProtocol protocol) {
        Transaction t = resolveTransaction(protocol) ;
        List<DataQueryResult> rs = doQuery(t, protocol) ;
        return resolveResult(rs, t, protocol) ;
    }

    /**
     * <p>查询流程: 筛选数据提供方, 核对交易包, 异步查询各提供方并等待全部结果
     */
    protected List<DataQueryResult> doQuery(Transaction transaction, DataQueryProtocol protocol) {
        // Producers are filtered first because confirmTransaction receives the filtered array, not
        // the transaction's full list.
        DataProducer[] dpc = resolveProducers(transaction, protocol) ;
        Transaction t = confirmTransaction(dpc, transaction, protocol) ;
        // The producer count sets both the queue capacity and the pool size; the default
        // resolveProducers throws instead of returning an empty array, and both constructors
        // reject zero.
        int dps = dpc.length ;
        BlockingQueue<DataQueryResult> rq = new ArrayBlockingQueue<>(dps) ;
        ExecutorService exec = Executors.newFixedThreadPool(dps) ;
        // One id per query, sent to every producer in the same request body.
        String qid = ensureQueryId(dpc, t, protocol) ;
        for (DataProducer d: dpc) {
            execQuery(qid, rq, d, t, protocol, exec) ;
        }
        // Blocks until each expected result has arrived or timed out; shutdown comes afterwards
        // and does not stop tasks still running, whose late results are never read.
        List<DataQueryResult> c = waitingForAllResult(dps, rq, t, protocol) ;
        exec .shutdown() ;
        // Receives only the results that arrived in time, so the list can be shorter than the
        // producer count.
        doneQuery(c, t, protocol) ;
        return c ;
    }

    //**********************************************************************
    /* 第一步: [提供查询参数] 查询交易包 */
    /**
     * <p>提供查询参数: 根据查询协议, 获取 [交易包 Transaction]
     */
    protected abstract Transaction resolveTransaction(DataQueryProtocol protocol) ;

    /**
     * <p>根据查询参数获取 [交易包] 后, 针对 [时间包模式] [批次包模式] 核对 [交易包] 完整性
     * <p>"[交易包] 完整性" - 是指: 交易的源-源数据是否都满足
     */
    protected Transaction confirmTransaction(DataProducer[] producers, Transaction transaction, DataQueryProtocol protocol) {
        // Default accepts the transaction as it is; subclasses may check it against the producers.
        return transaction ;
    }

    //**********************************************************************
    /* 第二步: [交易包] 所对应的 [数据提供方] */
    /**
     * <p>筛选行为: 数据提供方 是否允许被查询
     */
    protected DataProducer[] resolveProducers(Transaction transaction, DataQueryProtocol protocol) {
        // A transaction with no producers, null or empty, fails before any request is sent.
        DataProducer[] dpc = transaction .getProducers() ;
        if (Objects.isNull(dpc)) {
            throw new DataProducerRequiredException() ;
        }
        if (0 == dpc.length) {
            throw new DataProducerRequiredException() ;
        }
        Predicate<DataProducer> p = protocol .getDataProducerFilter() ;
        // With no filter the array is returned unchanged, skipping both the null check and the URI
        // check below.
        if (Objects.isNull(p)) {
            return dpc ;
        }
        // Order matters: nulls are removed before checkProducerServerUri and the caller's
        // predicate see an element.
        dpc = Arrays .stream(dpc)
                .filter(Objects::nonNull)
                .filter(this::checkProducerServerUri)
                .filter(p).toArray(DataProducer[]::new) ;
        // A filter that rejects every producer fails the same way as an empty list.
        if (0 == dpc.length) {
            throw new DataProducerRequiredException() ;
        }
        return dpc ;
    }

    /**
     * <p>检查: 判断是否可查询
     */
    protected boolean checkProducerServerUri(DataProducer producer) {
        if (Objects.isNull(producer)) {
            return false ;
        }
        String s =  producer .getServiceUri() ;
        // A producer is queryable only if both StringUtils checks accept its service URI.
        return StringUtils.isNotNullOrEmpty(s) && StringUtils.isNotNullOrWhitespace(s) ;
    }

    //**********************************************************************
    /* 第三步: 查询操作 */
    /**
     * <p>查询行为: 查询 [参数] 服务方, 获取数据返回 [数据查询结果]
     */
    protected void execQuery(String queryId, BlockingQueue<DataQueryResult> resultQueue, DataProducer producer, Transaction transaction, DataQueryProtocol protocol, ExecutorService asyncExecutor) {
        // One task per producer; each runs the synchronous variant below and posts its result to
        // the shared queue.
        asyncExecutor .execute(() -> execQuery(queryId, resultQueue, producer, transaction, protocol));
    }
    /**
     * 同步查询
     */
    protected void execQuery(String queryId, BlockingQueue<DataQueryResult> resultQueue, DataProducer producer, Transaction transaction, DataQueryProtocol protocol) {
        Logger log = protocol .getLogger() ;
        DataQueryResult r ;
        // Any Exception raised while building the request, sending it or parsing the reply becomes
        // an error result, so each task posts one result.
        try {
            String uri = ensureProducerServerUri(producer) ;
            log .info("[exec.call]    --> " + uri) ;

            // Parameters are resolved per producer through this hook; by default every producer
            // gets the protocol's query parameters.
            Map<String, Object> ps = resolveQueryParameterMap(transaction, protocol) ;
            byte[] buf = resolveQueryParameter(queryId, ps, transaction, protocol) ;

            // POSTs the JSON body to the producer with the protocol's connect and read timeouts
            // and charset, and takes the response body as a string.
            String c = HttpClient.getConfig()
                    .setConnectTimeOut(protocol .getHttpConnectTimeoutMilli())
                    .setReadTimeOut(protocol .getHttpReadTimeoutMilli())
                    .setCharset(protocol .getHttpEncoding())
                    .setKeepAlive(true)
                    .post() .getResponse(uri, buf) .getContent() ;

            log .info("[exec.result]    --> " + c) ;

            r = resolveResult(c, ps, producer, transaction, protocol) ;
        } catch (Exception cause) {
            r = resolveErrorResult(cause, producer, transaction, protocol) ;
        }
        try {
            // add throws if the queue is full; capacity equals the producer count and each task
            // adds once, and the catch logs any failure so it does not escape the pool thread.
            resultQueue .add(r) ;
        } catch (Exception cause) {
            log .error(cause) ;
        }
    }

    /**
     * Request body sent to producers: JsonUtils.toString serializes it, with creator taken from
     * the protocol's account name.
     */
    private static final class QueryArguments {
        private final String queryId ;
        private final String contractId ;
        private final String transactionId ;
        private final Map<String, Object> parameters ;
        private final String creator ;

        QueryArguments(String queryId, String contractId, String transactionId, Map<String, Object> parameters, String creator) {
            this.contractId = contractId ;
            this.transactionId = transactionId ;
            this.parameters = parameters ;
            this.queryId = queryId ;
            this.creator = creator ;
        }

        public String getQueryId() {
            return queryId ;
        }

        public String getContractId() {
            return contractId ;
        }

        public String getTransactionId() {
            return transactionId ;
        }

        public Map<String, Object> getParameters() {
            return parameters ;
        }

        public String getCreator() {
            return creator ;
        }
    }

    /**
     * 生成本次查询编号
     */
    protected String ensureQueryId(DataProducer[] producers, Transaction transaction, DataQueryProtocol protocol) {
        // A random UUID with its four hyphens removed, so the id has 32 hexadecimal characters.
        return UUID.randomUUID() .toString() .replace("-", "") ;
    }

    /**
     * Serializes the arguments, logs them, and encodes them with the protocol's HTTP encoding; any
     * failure here becomes this producer's error result in execQuery.
     */
    private byte[] resolveQueryParameter(String queryId, Map<String, Object> parameters, Transaction transaction, DataQueryProtocol protocol) throws Exception {
        QueryArguments a = new QueryArguments(queryId, transaction.getContractId(), transaction.getTransactionId(), parameters, protocol .getAccountName()) ;
        String j  = JsonUtils.toString(a) ;
        protocol .getLogger() .info("[exec.arg]    --> " + j) ;
        return j .getBytes(protocol .getHttpEncoding()) ;
    }

    protected Map<String, Object> resolveQueryParameterMap(Transaction transaction, DataQueryProtocol protocol) {
        return protocol .getQueryParameters() ;
    }

    protected String ensureProducerServerUri(DataProducer producer) {
        String s = producer .getServiceUri() ;
        return ensureProducerServerUri(s) + producerQueryRouter ;
    }

    protected String ensureProducerServerUri(String uri) {
        Matcher m = producerServerUriPattern .matcher(uri) ;
        // With no trailing slash or backslash there is no match and the URI is returned as given.
        if (m .find()) {
            return m .group(producerServerUriPatternGroup) ;
        }
        return uri ;
    }

    /**
     * Reply envelope: code 0 means success, error holds the message, and data holds the payload as
     * a map or as JSON text.
     */
    private static final int okResultCode = 0 ;
    private static final String fieldResultCode = "code" ;
    private static final String fieldResultError = "error" ;
    private static final String fieldResultData = "data" ;

    /**
     * Parses a decoded reply map into code, message and data when it is constructed.
     */
    private final class QueryResult {
        private final int code ;
        private final String msg ;
        private final Map<String, Object> data ;

        public QueryResult(Map map) {
            this.code = ensureCode(map) ;
            this.msg = ensureError(map) ;
            this.data = ensureData(map) ;
        }

        private int ensureCode(Map map) {
            Object o = map .get(fieldResultCode) ;
            // A missing code becomes -1, so the reply counts as failed; a value that is not an
            // Integer throws ClassCastException, which resolveResult turns into an error result.
            if (Objects.isNull(o)) {
                return -1 ;
            }
            return (Integer) o ;
        }

        private String ensureError(Map map) {
            Object o = map .get(fieldResultError) ;
            // A missing error field gives a null message.
            if (Objects.isNull(o)) {
                return null ;
            }
            return String.valueOf(o) ;
        }

        private Map<String, Object> ensureData(Map map) {
            Object o = map .get(fieldResultData) ;
            if (Objects.isNull(o)) {
                return emptyData ;
            }
            try {
                // A String payload is parsed as JSON into a map; a parse failure is wrapped in
                // DataQueryException.
                if (o instanceof String) {
                    return JsonUtils .toObject((String) o, Map.class) ;
                }
                if (o instanceof Map) {
                    return (Map) o ;
                }
                // A payload of any other type is treated as empty rather than as an error.
                return emptyData ;
            } catch (Exception cause) {
                throw new DataQueryException(cause) ;
            }
        }

        boolean isOk() {
            // Only code 0 succeeds; every other value, including the -1 used for a missing code,
            // fails.
            return okResultCode == code  ;
        }

        public int getCode() {
            return code ;
        }

        public String getMsg() {
            return msg ;
        }

        public Map<String, Object> getData() {
            return data ;
        }
    }

    /**
     * Hook that turns a transport or parsing exception into this producer's result.
     */
    protected DataQueryResult resolveErrorResult(Exception error, DataProducer producer, Transaction transaction, DataQueryProtocol protocol) {
        return new DataResult(error, producer, transaction) ;
    }

    protected DataQueryResult resolveResult(String queryResult, Map<String, Object> parameters, DataProducer producer, Transaction transaction, DataQueryProtocol protocol) {
        try {
            Map map = JsonUtils .toObject(queryResult, Map.class) ;
            QueryResult r = new QueryResult(map) ;
            // On success the request parameters are kept with the data; on failure the reply's
            // code and message become a DataQueryException.
            if (r .isOk()) {
                return new DataResult(r .getData(), producer, transaction, parameters) ;
            }
            return new DataResult(new DataQueryException(r .getCode(), r .getMsg()), producer, transaction) ;
        } catch (Exception cause) {
            // Invalid JSON, or any exception thrown while reading the envelope, also becomes an
            // error result.
            return new DataResult(cause, producer, transaction) ;
        }
    }

    /**
     * Holds either an error or data, never both; query parameters are set only for a success.
     */
    private final class DataResult implements DataQueryResult<Map<String, Object>> {
        private final DataQueryException error ;
        private final Map<String, Object> context ;
        private final DataProducer producer ;
        private final Transaction transaction ;
        private final Map<String, Object> parameters ;

        DataResult(Exception error, DataProducer producer, Transaction transaction) {
            // Keeps a DataQueryException as it is and wraps any other exception in one.
            this(error instanceof DataQueryException? (DataQueryException) error: new DataQueryException(error), producer, transaction) ;
        }

        DataResult(DataQueryException error, DataProducer producer, Transaction transaction) {
            this.error = error ;
            this.context = null ;
            this.producer = producer ;
            this.transaction = transaction ;
            this.parameters = null ;
        }

        DataResult(Map<String, Object> context, DataProducer producer, Transaction transaction, Map<String, Object> parameters) {
            this.context = context ;
            this.error = null ;
            this.producer = producer ;
            this.transaction = transaction ;
            this.parameters = parameters ;
        }


        @Override
        public DataQueryException getError() {
            return error ;
        }

        @Override
        public Map<String, Object> getData() {
            return context ;
        }

        @Override
        public DataProducer getProducer() {
            return producer ;
        }

        @Override
        public Transaction getTransaction() {
            return transaction ;
        }

        @Override
        public Map<String, Object> getQueryParameters() {
            return parameters ;
        }
    }

    /**
     * 等待所有数据提供方返回结果, 每次等待以请求超时为限, 超时则记录失败
     */
    private List<DataQueryResult> waitingForAllResult(int resultCount, BlockingQueue<DataQueryResult> resultQueue, Transaction transaction, DataQueryProtocol protocol) {
        Logger l = protocol .getLogger() ;
        List<DataQueryResult> c = new ArrayList<>() ;
        // Each poll waits up to the request timeout on its own, so with 3 producers and 5000 ms
        // the total wait can reach 15000 ms.
        int rqt = protocol .getHttpRequestTimeoutMilli() ;
        int off = 0 ;
        // Runs resultCount times exactly, since off goes from 0 to resultCount-1.
        while (resultCount > off++) {
            try {
                DataQueryResult r = resultQueue .poll(rqt, TimeUnit.MILLISECONDS) ;
                if (Objects.nonNull(r)) {
                    c .add(r) ;
                } else {
                    // A timeout uses up one slot and is logged; that producer is simply missing
                    // from the list.
                    l .info("[result.wait]    --> failure !!!") ;
                }
            } catch (Exception cause) {
                // An exception from poll is logged and also uses up its slot.
                l .error(cause) ;
            }
        }
        return c ;
    }

    //**********************************************************************
    /* 第四步: [交易包] + [数据查询结果] <-- Transaction[] + DataQueryResult[] --> 输出查询结果 */

    /**
     * <p>查询完成后
     */
    protected void doneQuery(List<DataQueryResult> results, Transaction transaction, DataQueryProtocol protocol) {
    }


    /*                --- [数据层] ---  */

    /**
     * <p>最终返回结果:
     * <p>    Multi: [多行, 多列]
     * <p>    else:  [多行]
     */
    protected Object resolveResult(List<DataQueryResult> results, Transaction transaction, DataQueryProtocol protocol) {
        Logger log = protocol .getLogger () ;
        List<Object> rs = new ArrayList<>() ;
        List<Map> rms = new ArrayList<>() ;
        // Results are processed in the order they reached the queue, not in producer order.
        for (DataQueryResult r: results) {
            DataQueryException err = r .getError() ;
            if (Objects.isNull(err)) {
                Object d = r .getData() ; // 一个 数据服务方 (DataProducer) 返回 [数据结果]
                rs .add(d) ;
                // Only data that is a Map reaches the multi-calculation path; non-Map data appears
                // only in the plain list.
                if (d instanceof Map) {
                    rms .add((Map) d) ;
                }
            } else {
                log .error(err) ;
            }
        }
        // Multi mode returns one map of calculated outputs; otherwise the method returns the raw
        // data list.
        if (transaction .isRequiredMulti()) {
            return resolveMultiCalcResult(rms, transaction, protocol) ;
        }
        return rs ;
    }

    private Object resolveMultiCalcResult(List<Map> results, Transaction transaction, DataQueryProtocol protocol) {
        Logger log = protocol .getLogger () ;
        Map<String, Object> rm = new HashMap() ;
        MultiCalcArgument[] args = transaction .getMultiCalcArgs() ;
        // With no calculation arguments the result is an empty map.
        if (0 == args.length) {
            return rm ;
        }
        for (MultiCalcArgument a: args) {
            try {
                // Each argument adds one key named by its output name; an argument with the same
                // name as an earlier one overwrites its value.
                rm .put(a .getOutputName(), MultiCalcResultResolver .resolveResult(results, a, protocol)) ;
            } catch (Exception cause) {
                // A failed calculation is logged and its key is left out; the other outputs are
                // still returned.
                log .error(cause) ;
            }
        }
        return rm ;
    }

    /**
     * 本查询所支持的交易模式
     */
    protected TransactionMode supportTransactionMode() {
        // initQueries registers an instance under this mode's code; this default claims
        // packageTicks.
        return TransactionMode.packageTicks ;
    }
}
