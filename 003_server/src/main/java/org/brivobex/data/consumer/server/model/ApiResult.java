/*
 * Wraps API responses in one envelope of status code, error text and payload, built only through
 * the static factories. Success uses code 0 with an empty error string, and failures use code -1
 * with the message and a placeholder payload instead of null.
 */
package org.brivobex.data.consumer.server.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel()
public final class ApiResult<Data> {
    private static final int errCode = -1;
    private static final int okCode = 0;

    @ApiModelProperty(name = "code", value = "状态码")
    private final int code;

    @ApiModelProperty(name = "error", value = "错误消息")
    private final String error;

    @ApiModelProperty(name = "data", value = "数据正文")
    private final Data data;

    private ApiResult(int code, String error, Data data) {
        this.code = code;
        this.error = error;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    public static <Data> ApiResult<Data> newInstance(Data data) {
        return new ApiResult<>(okCode, "", data);
    }

    /**
     * The error text is the exception's getMessage result, which is null for exceptions created
     * without a message.
     */
    public static ApiResult newInstance(Exception error) {
        return newInstance(error.getMessage());
    }

    public static ApiResult newInstance(String errorMessage) {
        return new ApiResult<VoidObject>(errCode, errorMessage, VoidObject.empty);
    }

    /**
     * Placeholder payload for error results, so data is non-null but has no fields.
     */
    private static final class VoidObject {
        public static final VoidObject empty = new VoidObject();
    }
}
