/*
 * Raised when the parameter map is missing or has no value for the anonymous field; the message is
 * the required-origin status text followed by the field name.
 */
package org.brivobex.data.consumer.query;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class AnonymousQueryDataRequiredException extends DataQueryException {

    private static final long serialVersionUID = 4227489938320187477L;

    public AnonymousQueryDataRequiredException(String field) {
        super(BizStatus.requiredObfuscateOrigin.getCode(),
                BizStatus.requiredObfuscateOrigin.getMsg() + field);
    }
}
