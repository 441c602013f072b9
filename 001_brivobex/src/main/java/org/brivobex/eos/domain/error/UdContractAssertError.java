/*
 * Decides whether an EOS Error came from the chain's own contract assertions and, if so, extracts
 * its code and text. parseAssertErrorEnum filters on the error code and reads the first detail
 * message, then fromCode checks the parsed code against udContractErrors; every failed step
 * returns the shared NotUdAssertError instead of throwing.
 */
package org.brivobex.eos.domain.error;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

/**
 * 数链合约抛出的报错信息包装。
 */
public class UdContractAssertError {

    /**
     * Shared sentinel returned for every non-matching input, so callers can compare against it by
     * reference.
     */
    public static UdContractAssertError NotUdAssertError = new UdContractAssertError(99999, "非数链合约抛出的错误");

    /**
     * Accepted contract codes 1001 through 1013; fromCode rejects anything else.
     */
    public static Set<Integer> udContractErrors = new HashSet<Integer>() {{
        add(1001);
        add(1002);
        add(1003);
        add(1004);
        add(1005);
        add(1006);
        add(1007);
        add(1008);
        add(1009);
        add(1010);
        add(1011);
        add(1012);
        add(1013);
    }};


    private int code;

    private String message;

    @Override
    public String toString() {
        return this.code + ":" + this.message;
    }

    /**
     * 根据 eos 返回的错误信息解析是否是数链自定义合约返回的错误枚举
     */
    public static UdContractAssertError parseAssertErrorEnum(Error error) {
        Preconditions.checkNotNull(error);
        if (3050003 != error.getCode()) {
            return NotUdAssertError;
        }
        Detail[] details = error.getDetails();
        if (details == null || details.length == 0 || details[0].getMessage() == null) {
            return NotUdAssertError;
        }
        String message = details[0].getMessage();
        // Example: "[1003] low balance" gives '[' at 0 and ']' at 5, so the code text is "1003"
        // and the description " low balance" keeps its leading space; the first ']' must follow
        // the first '['.
        int errorCodeStart = message.indexOf('[');
        int errorCodeEnd = message.indexOf(']');
        if (errorCodeStart == -1 || errorCodeEnd == -1 || errorCodeEnd < errorCodeStart) {
            return NotUdAssertError;
        }
        String errorCodeStr = message.substring(errorCodeStart + 1, errorCodeEnd);
        String messageDesc = message.substring(errorCodeEnd + 1);
        try {
            int code = Integer.parseInt(errorCodeStr);
            return fromCode(code, messageDesc);
        } catch (NumberFormatException ex) {
            return NotUdAssertError;
        }
    }


    public static UdContractAssertError fromCode(int code, String message) {
        if (!udContractErrors.contains(code)) {
            return NotUdAssertError;
        }
        return new UdContractAssertError(code, message);
    }

    public UdContractAssertError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
