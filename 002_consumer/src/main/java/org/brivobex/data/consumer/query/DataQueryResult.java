/*
 * One producer's outcome of a query: producer, transaction used, parameters, and either data or an
 * error; the query classes treat a null error as success.
 */
package org.brivobex.data.consumer.query;

import java.util.Map;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.transaction.Transaction;

public interface DataQueryResult<Data> {

	/**
	 * 生产者.<br/>
	 */
	public DataProducer getProducer();

	/**
	 * 当前目标事务.<br/>
	 */
	public Transaction getTransaction();

	/**
	 * 当产生异常时, 异常信息获取.<br/>
	 */
	public DataQueryException getError();
	
	/**
	 * 查询时的参数.<br/>
	 */
	public Map<String, Object> getQueryParameters();

	/**
	 * 业务数据.<br/>
	 */
	public Data getData();
	
}
