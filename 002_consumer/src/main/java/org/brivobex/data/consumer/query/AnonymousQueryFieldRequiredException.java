/*
 * Raised when neither the protocol nor the transaction names an anonymous field; the message is
 * the required-field status text followed by the contract id.
 */
package org.brivobex.data.consumer.query;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class AnonymousQueryFieldRequiredException extends DataQueryException {

    private static final long serialVersionUID = 7288504472310787032L;

    public AnonymousQueryFieldRequiredException(String contractId) {
        super(BizStatus.requiredObfuscateField.getCode(),
                BizStatus.requiredObfuscateField.getMsg() + contractId);
    }
}
