/*
 * BaseException subtype with the same four constructors, letting callers catch this kind
 * separately; each constructor passes code, message and cause straight through.
 */
package org.brivobex.utils.exception;

public class TransferException extends BaseException {
    public TransferException(String code, String message) {
        super(code, message);
    }

    public TransferException(int code, String message) {
        super(code, message);
    }

    public TransferException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public TransferException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
