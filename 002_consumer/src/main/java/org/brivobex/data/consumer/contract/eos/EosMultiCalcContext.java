/*
 * Parses a contract's multi-party calculation definition from a row map. The "used" flag says
 * whether multi-party calculation is on. When it is on, "input" and "output" hold lists of JSON
 * entries, which are parsed into Input and Output objects. Each output is then paired with the
 * first input that has the same name, and each pair becomes a MultiCalcArgument. The result is
 * fixed at construction. The shared empty instance stands for a contract with multi-party
 * calculation turned off.
 */
package org.brivobex.data.consumer.contract.eos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.utils.BooleanUtil;
import org.brivobex.utils.JsonUtils;
import org.brivobex.utils.StringUtils;

/**
 * EOS合约定义多方计算参数数据。
 */
final class EosMultiCalcContext {

    private static final String fieldStatusRequired = "used";

    private static final String fieldInput = "input";

    private static final String fieldOutput = "output";

    private static final Output[] emptyOutputs = new Output[0];
    private static final Input[] emptyInputs = new Input[0];
    private static final MultiCalcArgument[] emptyArgs = new MultiCalcArgument[0];

    /**
     * Shared instance with multi off and no arguments. Callers can use it instead of parsing a
     * row.
     */
    static final EosMultiCalcContext empty = new EosMultiCalcContext();

    private final boolean requiredStatus;

    private final MultiCalcArgument[] arguments;

    private EosMultiCalcContext() {
        this.requiredStatus = false;
        this.arguments = emptyArgs;
    }

    EosMultiCalcContext(Map resultMap) {
        requiredStatus = ensureRequiredStatus(resultMap);
        // The flag is computed first and passed on, so no input or output JSON is parsed when
        // multi is off.
        arguments = ensureArguments(resultMap, requiredStatus);
    }

    private boolean ensureRequiredStatus(Map resultMap) {
        Object requiredStatus = resultMap.get(fieldStatusRequired);
        return BooleanUtil.toBoolean(requiredStatus);
    }

    /**
     * Returns emptyArgs, never null, when multi is off or input/output is missing or neither a
     * String[] nor a list (as table rows read from the chain hold them).
     */
    private MultiCalcArgument[] ensureArguments(Map resultMap, boolean requiredStatus) {

        if(!requiredStatus) {
            return emptyArgs;
        }

        Input[] inputs = ensureInputs(resultMap);
        if(Objects.isNull(inputs)) {
            return emptyArgs;
        }

        Output[] outputs = ensureOutputs(resultMap);
        if(Objects.isNull(outputs)) {
            return emptyArgs;
        }

        // 按名称将输出与同名输入配对
        List<MultiCalcArgument> result = new ArrayList<>();
        // Outputs with a blank name, or with no input of the same name, are dropped. For example,
        // inputs [{name a, type int}] and outputs [{name a, type long}, {name b}] give one
        // argument for a.
        for(Output output : outputs) {
            String outputName = output.name;
            if(StringUtils.isNullOrEmpty(outputName) || StringUtils.isNullOrWhitespace(outputName)) {
                continue;
            }
            Input input = Arrays.stream(inputs)
                    .filter(x -> outputName.equals(x.name))
                    .findFirst()
                    .orElse(null);
            if(Objects.isNull(input)) {
                continue;
            }
            // The shared name fills both name positions, while the types come from the output and
            // the input respectively.
            result.add(new MultiCalcArgument(outputName, output.type, outputName, input.type));
        }
        // When nothing matched, the shared emptyArgs array itself is returned. Otherwise a new
        // array of the list's size is created.
        return result.toArray(emptyArgs);
    }

    private Output[] ensureOutputs(Map resultMap) {
        Object outputs = resultMap.get(fieldOutput);
        if(Objects.isNull(outputs)) {
            return null;
        }
        // A String[] or a list of JSON entries is accepted; any other type counts as absent.
        if(outputs instanceof Collection) outputs = ((Collection<?>) outputs).stream().map(o -> Objects.toString(o, null)).toArray(String[]::new);
        if(outputs instanceof String[]) {
            List<Output> result = new ArrayList<>();
            String[] outputArr = (String[]) outputs;
            for(String output : outputArr) {
                // Null, empty and blank entries are skipped rather than parsed.
                if(StringUtils.isNullOrEmpty(output) || StringUtils.isNullOrWhitespace(output)) {
                    continue;
                }
                try {
                    Output outputObj = JsonUtils.toObject(output, Output.class);
                    result.add(outputObj);
                } catch (Exception e) {
                    // One malformed entry fails the whole context, and so the contract
                    // construction, with DataQueryException.
                    throw new DataQueryException(e);
                }
            }
            return result.toArray(emptyOutputs);
        }
        // Any other value type counts as no outputs, which makes ensureArguments return emptyArgs.
        return null;
    }

    private Input[] ensureInputs(Map resultMap) {
        Object inputs = resultMap.get(fieldInput);
        if(Objects.isNull(inputs)) {
            return null;
        }
        // Same conversion as for outputs: a list becomes a String[] whose null elements stay null
        // and are skipped below.
        if(inputs instanceof Collection) inputs = ((Collection<?>) inputs).stream().map(o -> Objects.toString(o, null)).toArray(String[]::new);
        if(inputs instanceof String[]) {
            List<Input> result = new ArrayList<>();
            String[] inputArr = (String[]) inputs;
            for(String input : inputArr) {
                if(StringUtils.isNullOrEmpty(input) || StringUtils.isNullOrWhitespace(input)) {
                    continue;
                }
                try {
                    Input inputObj = JsonUtils.toObject(input, Input.class);
                    result.add(inputObj);
                } catch (Exception e) {
                    // A malformed input entry aborts parsing before the outputs are read at all.
                    throw new DataQueryException(e);
                }
            }
            return result.toArray(emptyInputs);
        }
        return null;
    }

    final boolean isRequiredMulti() {
        return this.requiredStatus;
    }

    final MultiCalcArgument[] getMultiCalcArgs() {
        return this.arguments;
    }

    /**
     * JSON target for one input entry. Only name and type feed into MultiCalcArgument.
     */
    private static final class Input {
        public boolean need;
        public String name;
        public String type;
    }

    /**
     * JSON target for one output entry. Only name and type are used when building arguments.
     */
    private static final class Output {
        public String name;
        public String type;
        public String expression;
    }

}
