/*
 * RpcException reporting that no service exists under the given name. The name, possibly null, is
 * appended with no separator.
 */
package org.brivobex.utils.rpc;

public class RpcServiceNotFoundException extends RpcException {


    public RpcServiceNotFoundException(String serviceName) {
        super("服务不存在!" + serviceName);
    }


}
