/*
 * Aggregates one field across several result rows. resolveResult picks a type-specific subclass by
 * the argument's upper-cased input type, that subclass picks a formula by the upper-cased
 * expression, and the formula folds the collected values. BYTE and SHORT go to the integer
 * resolver; INT, INTEGER and LONG go to the long resolver; FLOAT and DOUBLE each have their own.
 * The type index is built lazily, once, and then shared by all threads.
 */
package org.brivobex.data.consumer.multi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.utils.StringUtils;

/**
 * 描述一个多方计算结果聚合器。
 */
public abstract class MultiCalcResultResolver {
    static final String formulaAddition = "ADD";
    static final String formulaSummation = "SUM";
    static final String formulaCount = "COUNT";
    static final String formulaAverage = "AVG";

    //region Type Constants
    private static final String typeByte = "BYTE";
    private static final String typeShort = "SHORT";
    private static final String typeInteger = "INTEGER";
    private static final String typeInt = "INT";
    private static final String typeLong = "LONG";
    private static final String typeFloat = "FLOAT";
    private static final String typeDouble = "DOUBLE";
    //endregion

    private static final Object lock = new Object();

    /**
     * Volatile, so any thread that sees a non-null index also sees its full contents.
     */
    private static volatile Map<String, MultiCalcResultResolver> resolvers = null;

    /**
     * Double-checked: the unlocked check skips locking once the index exists, and the locked check
     * stops two threads that both saw null from building it twice.
     */
    private static void initResolvers() {
        if (Objects.isNull(resolvers)) {
            synchronized (lock) {
                if (Objects.isNull(resolvers)) {
                    // Publish the index only after it is fully populated.
                    Map<String, MultiCalcResultResolver> index = new HashMap<>();
                    index.put(typeByte, IntegerMultiCalcResultResolver.defaultResolver);
                    index.put(typeShort, IntegerMultiCalcResultResolver.defaultResolver);
                    index.put(typeInt, LongMultiCalcResultResolver.defaultResolver);
                    index.put(typeInteger, LongMultiCalcResultResolver.defaultResolver);
                    index.put(typeLong, LongMultiCalcResultResolver.defaultResolver);
                    index.put(typeFloat, FloatMultiCalcResultResolver.defaultResolver);
                    index.put(typeDouble, DoubleMultiCalcResultResolver.defaultResolver);
                    resolvers = index;
                }
            }
        }
    }

    /**
     * Null or empty gives null, so a missing type or expression simply fails the later map lookup
     * instead of throwing here.
     */
    static String ensureUpper(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }

        return value.toUpperCase();
    }

    /**
     * 根据计算结果集合和计算参数结构，生成最终的查询赋值。
     *
     * @param results 原始数据集合
     * @param argument 数据聚合计算参数
     * @param protocol 当前数据查询使用的协商协议实例
     * @return
     */
    public static Object resolveResult(List<Map> results, MultiCalcArgument argument, DataQueryProtocol protocol) {
        initResolvers();

        String type = ensureUpper(argument.getInputType());
        // An unknown or missing type finds nothing here and raises
        // MultiCalcResultResolverUnsupportedException.
        MultiCalcResultResolver resolver = resolvers.get(type);
        if (Objects.isNull(resolver)) {
            throw new MultiCalcResultResolverUnsupportedException(argument);
        }

        return resolver.resolve(results, argument, protocol);
    }

    private Object resolve(List<Map> results, MultiCalcArgument argument, DataQueryProtocol protocol) {
        String inputName = argument.getInputName();
        // Rows without the field, or with a null value in it, are dropped: three rows where one
        // lacks the field give two values. If none remain, null is returned before any formula
        // lookup, so an unsupported expression is not reported for empty data.
        Object[] values = results.stream().map(m -> m.get(inputName)).filter(Objects::nonNull).toArray();
        if (0 == values.length) {
            return null;
        }

        DataObjectFormula formula = resolveFormula(argument);
        if (Objects.isNull(formula)) {
            throw new DataObjectFormulaUnsupportedException(argument);
        } else {
            return formula.compute(values);
        }
    }

    protected abstract DataObjectFormula resolveFormula(MultiCalcArgument argument);
}
