package org.brivobex.utils.async;

/**
 * Factory called once per start or retry of a server.
 */
public interface AsyncServerBuilder {

    /**
     * 创建异步服务
     *
     * @return new AsyncServer
     */
    AsyncServer buildServer();

}
