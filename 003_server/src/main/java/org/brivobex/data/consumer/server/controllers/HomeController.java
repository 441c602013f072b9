/*
 * Serves POST /query/{mode}: it builds a protocol through BaseController, turns the path segment
 * into a transaction mode and runs the query with the contract id, transaction id and arguments
 * from the JSON body, wrapping the result in an ApiResult.
 */
package org.brivobex.data.consumer.server.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Objects;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.server.model.ApiResult;
import org.brivobex.data.consumer.server.model.QueryInput;
import org.brivobex.data.consumer.transaction.TransactionMode;
import org.brivobex.utils.StringUtils;

@Api(tags = "主控制器")
@RestController
public class HomeController extends BaseController {

    @ApiOperation("处理数据查询")
    @PostMapping("/query/{mode}")
    ApiResult<Object> resolveQuery(
            @ApiParam @PathVariable(name = "mode", required = false) String mode,
            @RequestBody QueryInput input
    ) throws Exception {
        DataQueryProtocol p = getQuery();
        TransactionMode m = ensureTransactionMode(mode);
        // Exceptions from the query leave this method and reach ControllerAdviceWrap.
        Object r = p.query(m, input.getContractId(), input.getTransactionId(), input.getArgs());
        return ApiResult.newInstance(r);
    }

    /**
     * Falls back to packageTicks when the segment is null or empty or match returns null; e.g. an
     * unrecognised segment yields packageTicks.
     */
    private TransactionMode ensureTransactionMode(String mode) {
        if (StringUtils.isNullOrEmpty(mode)) { return TransactionMode.packageTicks; }
        TransactionMode m = TransactionMode.match(mode);
        if (Objects.isNull(m)) { return TransactionMode.packageTicks; }
        return m;
    }
}
