package org.brivobex.data.consumer;

/**
 * The view of a data producer that the consumer filters and calls.
 */
public interface DataProducer {
     //数据生产者账号名称
     String getAccountName();
     //是否可提交有效数据
     boolean isAuth();
     //数据生产者服务 uri 地址
     String getServiceUri();
}
