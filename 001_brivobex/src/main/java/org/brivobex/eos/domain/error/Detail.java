package org.brivobex.eos.domain.error;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One entry of a node error's details: message, file, line_number, method.
 */
@Data
@AllArgsConstructor
public class Detail {

    private String message;

    private String file;

    /**
     * A primitive, so this field can never hold null.
     */
    private int lineNumber;

    private String method;
}
