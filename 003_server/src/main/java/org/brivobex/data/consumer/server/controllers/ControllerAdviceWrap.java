/*
 * Catches every exception a controller throws, logs it, and answers with an ApiResult built from
 * that exception as the response body.
 */
package org.brivobex.data.consumer.server.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.brivobex.data.consumer.server.model.ApiResult;
import org.brivobex.utils.log.Logger;

@ControllerAdvice
public class ControllerAdviceWrap{
    @Autowired
    private Logger logger;

    /**
     * Exception.class also covers unchecked ones such as the DataQueryException the repository
     * throws.
     */
    @ResponseBody
    @ExceptionHandler(Exception.class)
    ApiResult resolveException(Exception cause) {
        logger.error(cause);
        return ApiResult.newInstance(cause);
    }
}
