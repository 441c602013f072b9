package org.brivobex.eos.domain.error;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of a node error's details: message, file, line_number, method.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Detail {

    private String message;

    private String file;

    @JSONField(name = "line_number")
    private int lineNumber;

    private String method;
}
