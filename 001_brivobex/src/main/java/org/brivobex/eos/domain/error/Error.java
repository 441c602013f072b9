/*
 * Carries an EOS error reply (numeric code, name, text, Detail array), built field by field or
 * copied from an EosException.
 */
package org.brivobex.eos.domain.error;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.brivobex.eos.exception.EosException;

/**
 * 错误信息
 * code
 * name
 * what
 * details:[message,file,line_number,method]
 */
@Data
@NoArgsConstructor
public class Error {

    private int code;

    private String name;

    private String what;

    private Detail[] details;

    public Error(EosException ex) {
        // parseInt throws NumberFormatException if the exception's code string is not a plain
        // integer.
        this.code = Integer.parseInt(ex.getCode());
        this.name = ex.getName();
        this.what = ex.getMessage();
        // Each element is cast to JSONObject and needs line_number; a missing one makes intValue()
        // throw.
        this.details = ex.getDetails().stream().map(obj -> (JSONObject) obj)
                .map(jobj -> new Detail(jobj.getString("message")
                        , jobj.getString("file")
                        , jobj.getInteger("line_number").intValue()
                        , jobj.getString("method"))).toArray(size -> new Detail[size]);

    }

}
