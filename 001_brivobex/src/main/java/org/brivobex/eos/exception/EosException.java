/*
 * Unchecked exception that carries a node error's code, name and details next to its message; the
 * second constructor also keeps the exception that caused it.
 */
package org.brivobex.eos.exception;

import java.util.List;

/**
 * A node's error reply: its code, name, what (the message) and details.
 */
public class EosException extends RuntimeException {

    private final String code;

    private final String name;

    /**
     * Stored as given, so the getter returns the caller's own list, and a null list stays null.
     */
    private final List<Object> details;

    public EosException(String code, String name, String message, List<Object> details) {
        super(message);
        this.code = code;
        this.name = name;
        this.details = details;
    }

    public EosException(Exception cause, String code, String name, String message, List<Object> details) {
        super(message, cause);
        this.code = code;
        this.name = name;
        this.details = details;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<Object> getDetails() {
        return details;
    }
}
