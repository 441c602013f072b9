package org.brivobex.data.consumer.query;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.transaction.Transaction;

/**
 * <p>简单数据查询
 * <p>父类基础上针对 匿名数据服务查询约定不一致
 * 1 查询 --> 调用匿名查询得到数据服务方列表 --> 调用真实数据服务方查询,返回数据列表
 * 2 父类 --> 去找匿名服务方的数据服务配置信息
 */
class SimpleDataQuerying extends ContractDataQuerying {

    @Override
    protected DataProducer[] resolveProducers(Transaction transaction, DataQueryProtocol protocol) {
        DataProducer[] arr = super.resolveProducers(transaction, protocol) ;
        if (transaction .isRequiredAnonymous()) {
            // For anonymous transactions, the filtered list is discarded. The producers come from
            // the anonymous query instead.
            AnonymousDataQueryResult r = (AnonymousDataQueryResult) AnonymousDataQuerying.defaultQuerying .resolveQuery(protocol) ;
            // No producer holds the value: fail as for an empty producer list (doQuery needs one).
            if (0 == r .getData() .length) throw new DataProducerRequiredException() ;
            return r .getData() ;
        }
        return arr ;
    }

}
