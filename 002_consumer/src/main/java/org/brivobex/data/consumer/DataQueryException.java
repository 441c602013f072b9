/*
 * Unchecked exception that carries a status code and a message, built from a BizStatus, a raw code
 * and message, or a cause. A bare cause maps to errorInner (10000), and getModuleCode always
 * reports 0.
 */
package org.brivobex.data.consumer;

public class DataQueryException extends RuntimeException {
    private static final long serialVersionUID = 8636891200968541056L;
    private final static int currentModuleCode = 0;// 数据消费端错误代码模块前缀
    private final int code;

    public DataQueryException(Throwable cause) {
        this(BizStatus.errorInner, cause);
    }

    public DataQueryException(BizStatus status) {
        this(status.getCode(), status.getMsg());
    }

    public DataQueryException(BizStatus status, Throwable cause) {
        // The message is the status text directly followed by the cause's message, so the cause
        // must be non-null.
        super(status.getMsg() + cause.getMessage(), cause);

        this.code = status.getCode();
    }

    public DataQueryException(int code, String message) {
        super(message);

        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getModuleCode() {
        return DataQueryException.currentModuleCode;
    }
}
