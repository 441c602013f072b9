/*
 * Immutable description of one aggregation: which field to read from each result row, that field's
 * declared type, the expression to apply and the name for the output.
 */
package org.brivobex.data.consumer.multi;

/**
 * 描述一个聚合计算参数。
 */
public class MultiCalcArgument {
    private final String outputName;
    private final String expr;
    private final String inputName;
    private final String inputType;

    public MultiCalcArgument(String outputName, String expr, String inputName, String inputType) {
        this.outputName = outputName;
        // expr and inputType are matched without regard to case, because MultiCalcResultResolver
        // upper-cases both before lookup.
        this.expr = expr;
        this.inputName = inputName;
        this.inputType = inputType;
    }

    public String getOutputName() {
        return this.outputName;
    }

    public String getExpr() {
        return this.expr;
    }

    public String getInputName() {
        return this.inputName;
    }

    public String getInputType() {
        return this.inputType;
    }
}
