/*
 * Mutable stored form of one multi-calc argument; DataContractVo and TransactionVo rebuild a
 * MultiCalcArgument from its output name, expression, input name and input type in that order.
 */
package org.brivobex.data.consumer.server.domain;

import org.brivobex.data.consumer.multi.MultiCalcArgument;

final class RedisMultiCalcArgumentPo {
    public String outputName;
    public String expr;
    public String inputName;
    public String inputType;

    public RedisMultiCalcArgumentPo(MultiCalcArgument argument) {
        outputName = argument.getOutputName();
        expr = argument.getExpr();
        inputName = argument.getInputName();
        inputType = argument.getInputType();
    }

    public RedisMultiCalcArgumentPo() { }
}
