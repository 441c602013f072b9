/*
 * Unchecked exception that carries a string error code beside its message; an integer code is
 * stored as its decimal text, so 404 becomes "404".
 */
package org.brivobex.utils.exception;

public class BaseException extends RuntimeException{
    private final String code;

    public BaseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public BaseException(int code, String message) {
        this(String.valueOf(code), message);
    }

    public BaseException(String code, String message, Throwable cause) {
        // Appends the cause's message after a space, so "save failed" with cause "timeout" becomes
        // "save failed timeout"; a null cause throws NullPointerException here.
        super(message + " " + cause.getMessage(), cause);
        this.code = code;
    }

    public BaseException(int code, String message, Throwable cause) {
        this(String.valueOf(code), message, cause);
    }

    public String getCode() {
        return code;
    }
}
