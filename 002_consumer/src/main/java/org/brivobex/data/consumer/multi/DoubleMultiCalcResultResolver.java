/*
 * Selects the formula for DOUBLE inputs by upper-cased expression name. ADD, COUNT and SUM all map
 * to the same addition formula, and AVG maps to the double average formula. A null, empty or
 * unknown expression returns null, which the base class turns into
 * DataObjectFormulaUnsupportedException.
 */
package org.brivobex.data.consumer.multi;

import java.util.HashMap;
import java.util.Map;

import org.brivobex.utils.StringUtils;

class DoubleMultiCalcResultResolver extends MultiCalcResultResolver {
    private static final Map<String, DataObjectFormula> formulas;

    static {
        formulas = new HashMap <>();
        formulas.put(formulaAddition, DoubleObjectAdditionFormula.defaultFormula);
        formulas.put(formulaCount, DoubleObjectAdditionFormula.defaultFormula);
        formulas.put(formulaSummation, DoubleObjectAdditionFormula.defaultFormula);
        formulas.put(formulaAverage, DoubleObjectAverageFormula.defaultFormula);
    }

    static final DoubleMultiCalcResultResolver defaultResolver = new DoubleMultiCalcResultResolver();

    @Override
    protected DataObjectFormula resolveFormula(MultiCalcArgument argument) {
        String expr = ensureUpper(argument.getExpr());
        if (StringUtils.isNullOrEmpty(expr)) {
            return null;
        }

        return formulas.get(expr);
    }
}
