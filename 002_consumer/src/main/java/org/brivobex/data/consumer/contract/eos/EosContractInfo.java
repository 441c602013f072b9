package org.brivobex.data.consumer.contract.eos;

import java.util.Map;
import java.util.Objects;

import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.utils.BooleanUtil;
import org.brivobex.utils.JsonUtils;

/**
 * EOS合约定义元数据
 */
final class EosContractInfo {

    private static final String fieldAnonymousRequired = "hidden";

    private static final String fieldApi = "api";

    private static final String fieldAnonymousParameter = "conceal_query_request_params";

    private final Map dataContext;
    private final boolean anonymousStatus;
    private final Parameter parameter;

    /**
     * anonymousStatus must be set before the parameter is read, because parsing is skipped
     * entirely when it is false.
     */
    EosContractInfo(Map resultMap) {
        this.dataContext = resultMap;

        anonymousStatus = ensureAnonymousStatus(resultMap);
        parameter = ensureAnonymousParameter(resultMap, anonymousStatus);
    }

    private boolean ensureAnonymousStatus(Map resultMap) {
        Object anonymousStatus = resultMap.get(fieldAnonymousRequired);
        return BooleanUtil.toBoolean(anonymousStatus);
    }

    private Parameter ensureAnonymousParameter(Map resultMap, boolean status) {
        if(status) {
            Map apiMap = ensureApiMap(resultMap);
            if(Objects.isNull(apiMap)) {
                return null;
            }
            Object parameter = apiMap.get(fieldAnonymousParameter);
            if(Objects.isNull(parameter)) {
                return null;
            }
            // A present but unparsable parameter string fails contract resolution with
            // DataQueryException, rather than silently disabling anonymity.
            try {
                return JsonUtils.toObject(String.valueOf(parameter), Parameter.class);
            } catch (Exception e) {
                throw new DataQueryException(e);
            }
        }
        return null;
    }

    private Map ensureApiMap(Map resultMap) {
        Object apiResultObj = resultMap.get(fieldApi);
        // An "api" value that is absent or not a Map is treated as no API settings, so the
        // parameter becomes null.
        if(Objects.isNull(apiResultObj) || ! (apiResultObj instanceof Map)) {
            return null;
        }
        return (Map) apiResultObj;
    }

    final boolean isRequiredAnonymous() {
        return this.anonymousStatus;
    }

    final String getAnonymousField() {
        // Null whenever anonymity is off or its parameter was absent.
        if(Objects.isNull(parameter)) {
            return null;
        }
        return parameter.anonymousField;
    }

    final int getObfuscateSize() {
        if(Objects.isNull(parameter)) {
            // 0 when no parameter was parsed. For example, a row with hidden false always reports
            // 0 here.
            return 0;
        }
        return parameter.maxRequestKeys;
    }

    Map getDataContext() {
        return dataContext;
    }

    /**
     * JSON target for the anonymity parameter. Only anonymousField and maxRequestKeys are read by
     * the getters above.
     */
    private static final class Parameter {
        public String anonymousField;
        public int maskBytes;
        public int maxRequestKeys;
    }

}
