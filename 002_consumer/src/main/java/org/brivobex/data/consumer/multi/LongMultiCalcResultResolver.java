/*
 * Selects the formula for INT, INTEGER and LONG inputs by upper-cased expression name. ADD, COUNT
 * and SUM share the long addition formula, while AVG uses the double average formula. A null,
 * empty or unknown expression returns null, and the base class raises an exception for it.
 */
package org.brivobex.data.consumer.multi;

import java.util.HashMap;
import java.util.Map;

import org.brivobex.utils.StringUtils;

class LongMultiCalcResultResolver extends MultiCalcResultResolver {
    private static final Map<String, DataObjectFormula> formulas;

    static {
        formulas = new HashMap <>();
        formulas.put(formulaAddition, LongObjectAdditionFormula.defaultFormula);
        formulas.put(formulaCount, LongObjectAdditionFormula.defaultFormula);
        formulas.put(formulaSummation, LongObjectAdditionFormula.defaultFormula);
        formulas.put(formulaAverage, DoubleObjectAverageFormula.defaultFormula);
    }

    static final LongMultiCalcResultResolver defaultResolver = new LongMultiCalcResultResolver();

    @Override
    protected DataObjectFormula resolveFormula(MultiCalcArgument argument) {
        String expr = ensureUpper(argument.getExpr());
        if (StringUtils.isNullOrEmpty(expr)) {
            return null;
        }

        return formulas.get(expr);
    }
}
