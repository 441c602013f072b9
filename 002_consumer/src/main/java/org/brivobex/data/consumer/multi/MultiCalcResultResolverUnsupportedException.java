/*
 * Raised when no result resolver matches an argument's input type; the message is the
 * unsupportedMultiCalcResultResolver status text followed by the type exactly as given.
 */
package org.brivobex.data.consumer.multi;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class MultiCalcResultResolverUnsupportedException extends DataQueryException {
    private static final long serialVersionUID = -2909161836073664057L;

    private MultiCalcResultResolverUnsupportedException(BizStatus status, MultiCalcArgument argument) {
        super(status.getCode(), status.getMsg() + argument.getInputType());
    }

    public MultiCalcResultResolverUnsupportedException(MultiCalcArgument argument) {
        this(BizStatus.unsupportedMultiCalcResultResolver, argument);
    }
}
