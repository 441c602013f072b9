/*
 * Averages values by summing them with the inherited compute, then passing the sum and the
 * argument count to the subclass's avg.
 */
package org.brivobex.data.consumer.multi;

abstract class DataObjectAverageFormula<T> extends DataObjectFormula<T> {
    /**
     * 计算指定对象集合。
     *
     * @param collection
     * @return
     */
    @Override
    T compute(Object... collection) {
        T sum = super.compute(collection);
        // The count is the array length, so null entries that the sum skipped still add to it.
        int count = collection.length;
        // With no arguments the sum is null and is returned as is, so avg is never called with a
        // count of zero.
        if (0 == count) {
            return sum;
        } else {
            return avg(sum, count);
        }
    }

    protected abstract T avg(T sum, int count);
}
