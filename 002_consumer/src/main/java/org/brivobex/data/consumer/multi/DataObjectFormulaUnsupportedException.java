/*
 * Raised when an input type has a result resolver but no formula for the requested expression; the
 * message adds the argument's input type.
 */
package org.brivobex.data.consumer.multi;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class DataObjectFormulaUnsupportedException extends DataQueryException {
    private static final long serialVersionUID = 6137041966164396662L;

    public DataObjectFormulaUnsupportedException(MultiCalcArgument argument) {
        super(BizStatus.unsupportedDataObjectFormula.getCode(),
                BizStatus.unsupportedDataObjectFormula + argument.getInputType());
    }
}
