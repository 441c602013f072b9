package org.brivobex.data.consumer.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.obfuscator.DataObfuscator;
import org.brivobex.data.consumer.obfuscator.SimpleDataObfuscator;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.utils.JsonUtils;
import org.brivobex.utils.StringUtils;

final class AnonymousDataQuerying extends ContractDataQuerying {
    /**
     * Shared instance created in the static initializer and reused across queries.
     */
    static final AnonymousDataQuerying defaultQuerying;
    private static final String producerAnonymousQueryRouter = "/anonymous/query";
    private static final String parameterAnonymousQueryField = "anonymousField";

    @Override
    protected Map<String, Object> resolveQueryParameterMap(
            Transaction transaction,
            DataQueryProtocol protocol) {
        // The field must be resolved before the origin, since the origin is looked up under that
        // field name.
        DataObfuscator obfuscator = resolveObfuscator(protocol);
        String field = ensureAnonymousField(transaction, protocol);
        String origin = ensureAnonymousOrigin(field, transaction, protocol);
        int size = ensureObfuscateSize(transaction, protocol);
        String[] obfuscated = obfuscator.obfuscate(origin, size);
        Map<String, Object> parameterMap = new HashMap<>();
        // The digest array replaces the original value under the field name, and the field name
        // itself is sent under anonymousField; the list-level resolveResult later reads the array
        // back by the same key.
        parameterMap.put(field, obfuscated);
        parameterMap.put(parameterAnonymousQueryField, field);
        return parameterMap;

    }

    private int ensureObfuscateSize(Transaction transaction, DataQueryProtocol protocol) {
        int size = protocol.getObfuscateSize();
        if (size == DataQueryProtocol.unspecifiedObfuscateSize) {
            size = transaction.getObfuscateSize();
        }
        return size;
    }

    private String ensureAnonymousOrigin(String anonymousField, Transaction transaction, DataQueryProtocol protocol) {
        Map<String, Object> queryParameters = protocol.getQueryParameters();
        if (Objects.isNull(queryParameters)) {
            throw new AnonymousQueryDataRequiredException(anonymousField);
        }
        // A missing parameter map and a null value both raise the same exception naming the field.
        Object data = queryParameters.get(anonymousField);
        if (Objects.isNull(data)) {
            throw new AnonymousQueryDataRequiredException(anonymousField);
        }
        if (data instanceof String) {
            return (String) data;
        }
        return String.valueOf(data);
    }

    private String ensureAnonymousField(Transaction transaction, DataQueryProtocol protocol) {
        String field = protocol.getObfuscateField();

        // A null or empty protocol field falls back to the transaction's anonymous field; if that
        // is empty too, the contract id is reported.
        if (StringUtils.isNullOrEmpty(field)) {
            field = transaction.getAnonymousField();
        }
        if (StringUtils.isNullOrEmpty(field)) {
            throw new AnonymousQueryFieldRequiredException(transaction.getContractId());
        }
        return field;

    }

    private DataObfuscator resolveObfuscator(DataQueryProtocol protocol) {
        DataObfuscator obfuscator = protocol.getDataObfuscator();
        if (Objects.nonNull(obfuscator)) {
            return obfuscator;
        }
        return SimpleDataObfuscator.defaultObfuscator;
    }

    @Override
    protected String ensureProducerServerUri(DataProducer producer) {
        // Appends the anonymous query route to the base URI the superclass derives from the
        // producer's service URI.
        String uri = super.ensureProducerServerUri(producer.getServiceUri());
        return uri + producerAnonymousQueryRouter;
    }

    @Override
    protected DataQueryResult resolveResult(
            String queryResult,
            Map<String, Object> parameters,
            DataProducer producer,
            Transaction transaction,
            DataQueryProtocol protocol) {
        try {
            // The reply is JSON with code, msg and data; a code of 0 keeps the parsed reply and
            // the sent parameters, any other code becomes an error result built from code and msg.
            QueryResult parsed = JsonUtils.toObject(queryResult, QueryResult.class);
            if (parsed.isOk()) {
                return new DataResult(parsed, producer, transaction, parameters);
            }
            return new DataResult(new DataQueryException(parsed.code, parsed.msg), producer, transaction);
        } catch (Exception cause) {
            // Parsing failures become error results rather than propagating; a DataQueryException
            // is kept as is, other exceptions are wrapped.
            if (cause instanceof DataQueryException) {
                return new DataResult((DataQueryException) cause, producer, transaction);
            }
            return new DataResult(new DataQueryException(cause), producer, transaction);
        }
    }

    @Override
    protected Object resolveResult(
            List<DataQueryResult> dataResult,
            Transaction transaction,
            DataQueryProtocol protocol) {
        List<DataProducer> col = new ArrayList<>();
        // Recomputed with the same precedence as when the map was built, so it matches the key
        // holding the sent digests.
        String f = ensureAnonymousField(transaction, protocol);
        dataResult.forEach(r -> resolveResult(f, r, col));
        return new AnonymousDataQueryResult(col, transaction);
    }

    /**
     * Adds the result's producer to col when any non-empty digest in the reply equals any
     * non-empty digest sent under field. Error results, non-DataResult values, a missing reply,
     * empty data, missing parameters, or a value that is not a String[] are skipped silently.
     */
    private void resolveResult(String field, DataQueryResult result, List<DataProducer> col) {
        if (Objects.nonNull(result.getError())) {
            return;
        }
        if (result instanceof DataResult) {
            DataResult dr = (DataResult) result;
            QueryResult qr = dr.getData();
            if (Objects.isNull(qr)) {
                return;
            }
            String[] arr = qr.data;
            if (Objects.isNull(arr)) {
                return;
            }
            if (0 == arr.length) {
                return;
            }
            Map<String, Object> pm = dr.getQueryParameters();
            if (Objects.isNull(pm)) {
                return;
            }
            Object pc = pm.get(field);
            if (Objects.isNull(pc)) {
                return;
            }
            if (pc instanceof String[]) {
                String[] parr = (String[]) pc;
                if (0 == parr.length) {
                    return;
                }
                DataProducer dp = null;
                for (String r : arr) {
                    if (!StringUtils.isNullOrEmpty(r)) {
                        for (String p : parr) {
                            // For sent [a, b, c] and returned [x, b], the match on b adds the
                            // producer; the break and the return after it add a producer at most
                            // once per result.
                            if (!StringUtils.isNullOrEmpty(p) && r.equals(p)) {
                                dp = result.getProducer();
                                col.add(dp);
                                break;
                            }
                        }
                        if (Objects.nonNull(dp)) {
                            return;
                        }
                    }
                }
            }
        }
    }

    static {
        defaultQuerying = new AnonymousDataQuerying();
    }

    /**
     * Per-producer result carrying the parsed reply and the parameter map sent to that producer;
     * the error constructor leaves both null.
     */
    private final class DataResult implements DataQueryResult<QueryResult> {

        private final QueryResult data;

        private final DataQueryException error;

        private final DataProducer producer;

        private final Transaction transaction;

        private final Map<String, Object> parameters;

        DataResult(QueryResult data, DataProducer producer, Transaction transaction, Map<String, Object> parameters) {
            this.data = data;
            this.producer = producer;
            this.transaction = transaction;
            this.parameters = parameters;
            this.error = null;
        }

        DataResult(DataQueryException error, DataProducer producer, Transaction transaction) {
            this.error = error;
            this.producer = producer;
            this.transaction = transaction;
            this.data = null;
            this.parameters = null;
        }

        @Override
        public DataProducer getProducer() {
            return producer;
        }

        @Override
        public Transaction getTransaction() {
            return transaction;
        }

        @Override
        public DataQueryException getError() {
            return error;
        }

        @Override
        public Map<String, Object> getQueryParameters() {
            return parameters;
        }

        @Override
        public QueryResult getData() {
            return data;
        }
    }

    /**
     * Target of JSON mapping through its public fields; a code of 0 means success.
     */
    private static final class QueryResult {
        private static final int statusOk = 0;
        public int code;
        public String msg;
        public String[] data;

        boolean isOk() {
            return statusOk == this.code;
        }
    }
}
