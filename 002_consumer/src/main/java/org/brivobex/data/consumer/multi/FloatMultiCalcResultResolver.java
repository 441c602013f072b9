/*
 * Selects the formula for FLOAT inputs by upper-cased expression name. ADD, COUNT and SUM share
 * the float addition formula, while AVG uses the double average formula. A null, empty or unknown
 * expression returns null, which the base class reports as an unsupported formula.
 */
package org.brivobex.data.consumer.multi;

import java.util.HashMap;
import java.util.Map;

import org.brivobex.utils.StringUtils;

class FloatMultiCalcResultResolver extends MultiCalcResultResolver {
    private static final Map<String, DataObjectFormula> formulas;

    static {
        formulas = new HashMap <>();
        formulas.put(formulaAddition, FloatObjectAdditionFormula.defaultFormula);
        formulas.put(formulaCount, FloatObjectAdditionFormula.defaultFormula);
        formulas.put(formulaSummation, FloatObjectAdditionFormula.defaultFormula);
        formulas.put(formulaAverage, DoubleObjectAverageFormula.defaultFormula);
    }

    static final FloatMultiCalcResultResolver defaultResolver = new FloatMultiCalcResultResolver();

    @Override
    protected DataObjectFormula resolveFormula(MultiCalcArgument argument) {
        String expr = ensureUpper(argument.getExpr());
        if (StringUtils.isNullOrEmpty(expr)) {
            return null;
        }

        return formulas.get(expr);
    }
}
