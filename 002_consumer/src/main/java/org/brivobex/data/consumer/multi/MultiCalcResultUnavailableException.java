/*
 * Signals that no multi-party computation result is available; it carries only the
 * unavailableMultiCalcResult status.
 */
package org.brivobex.data.consumer.multi;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class MultiCalcResultUnavailableException extends DataQueryException {
    private static final long serialVersionUID = 4069195412149811128L;

    public MultiCalcResultUnavailableException() {
        super(BizStatus.unavailableMultiCalcResult);
    }
}
