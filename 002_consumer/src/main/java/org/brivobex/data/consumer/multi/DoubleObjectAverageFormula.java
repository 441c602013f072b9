/*
 * Supplies the Double case of DataObjectAverageFormula: it sums by plain addition, reads values
 * through the Double addition formula's valueOf, and divides in avg.
 */
package org.brivobex.data.consumer.multi;

/**
 * Averages values as Double; numbers are converted, strings are parsed.
 */
final class DoubleObjectAverageFormula extends DataObjectAverageFormula<Double> {
    static final DoubleObjectAverageFormula defaultFormula = new DoubleObjectAverageFormula();

    private DoubleObjectAverageFormula() {
    }

    @Override
    protected Double add(Double left, Double right) {
        return left + right;
    }

    @Override
    protected Double valueOf(Object value) {
        return DoubleObjectAdditionFormula.defaultFormula.valueOf(value);
    }

    @Override
    protected Double avg(Double sum, int count) {
        // Floating division, so a count of zero gives NaN or an infinity, not an exception.
        return sum / count;
    }
}
