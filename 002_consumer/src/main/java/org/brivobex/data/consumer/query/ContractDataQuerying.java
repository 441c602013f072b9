/*
 * Creates one blockchain contract transaction per query, pushes it to the contract and later
 * finishes it for each producer whose query succeeded. resolveTransaction chains the helpers: the
 * contract id must be present, the contract comes from the protocol's handler or a default one,
 * and the transaction id from the protocol's builder or a timestamp-based default. Subclasses
 * reuse these helpers to build their own transactions.
 */
package org.brivobex.data.consumer.query;

import java.util.List;
import java.util.Objects;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.contract.DataContractHandler;
import org.brivobex.data.consumer.contract.eos.EosDataContractHandler;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.TimestampTransactionIdentityBuilder;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionIdentityBuilder;
import org.brivobex.utils.DateUtils;
import org.brivobex.utils.StringUtils;

abstract class ContractDataQuerying extends DataQuerying {
	
	/**
	 * 将查询请求与区块链合约上下文建立关系.<br/>
	 */
	@Override
	protected Transaction resolveTransaction(DataQueryProtocol protocol) {
		String cid = ensureContractId(protocol);//检测请求中的合约ID
		DataContract c = resolveBlockChainContract(cid, protocol);//获取区块链合约上下文
		String tid = ensureTransactionId(c, protocol);//获取事务ID
		return newContractTransaction(c, tid, protocol);//新建合约事务
	}
	
	/**
	 * 获取区块链合约上下文.<br/>
	 */
	protected DataContract resolveBlockChainContract(String contractId, DataQueryProtocol protocol) {
		DataContractHandler h = resolveContractHandler(protocol);
		return h.resolveContract(contractId, protocol);
	}
	
	/*
	 * 新建一个合约事务.<br/>
	 */
	Transaction newContractTransaction(DataContract contract, String transactionId, DataQueryProtocol protocol) {
		Transaction t = new ContractTransactionImpl(transactionId, contract);
		// Publishing happens before returning, so a failed push means no transaction reaches the
		// query.
		contract.pushTransaction(t, protocol);//向区块链发布事务
		return t;
	}

	/*
	 * 确保获取到事务ID.<br/>
	 */
	final String ensureTransactionId(DataContract contract, DataQueryProtocol protocol) {
		TransactionIdentityBuilder b = protocol.getTransactionIdentityBuilder();
		// With no builder on the protocol the shared timestamp-based builder is used; the contract
		// argument plays no part in the id.
		if (Objects.isNull(b)) b = TimestampTransactionIdentityBuilder.defaultBuilder;
		return b.build();
	}

	/*
	 * 获取合约上下文的处理策略.<br/>
	 */
	final DataContractHandler resolveContractHandler(DataQueryProtocol protocol) {
		DataContractHandler h = protocol.getContractHandler();
		if (Objects.nonNull(h)) return h;
		// The protocol's own handler wins; otherwise the shared default is used.
		return EosDataContractHandler.defaultHandler;
	}

	/*
	 * 获取请求参数中的合约ID, 如果没有则抛出异常.<br/>
	 */
	final String ensureContractId(DataQueryProtocol protocol) {
		String cid = protocol.getContractId();
		// Null, empty and whitespace-only ids all fail with the same exception.
		if (StringUtils.isNullOrEmpty(cid) || StringUtils.isNullOrWhitespace(cid)) throw new DataQueryContractIdRequiredException();
		return cid;
	}
	
	/*
	 * 数据查询完成后, 需要更新事务状态.<br/>
	 */
	@Override
	protected void doneQuery(List<DataQueryResult> results, Transaction transaction, DataQueryProtocol protocol) {
		//区块链事务情况下, 标记已经使用过的事务
		if (transaction instanceof ContractTransactionImpl) {
			//有可能多次使用同一个事务
			ContractTransactionImpl t = (ContractTransactionImpl) transaction;
			// One finishTransaction call per error-free result, so a transaction may be finished
			// once for each producer; other transaction types are left alone.
			for (DataQueryResult r : results) 
				if (Objects.isNull(r.getError())) 
					t.getContract().finishTransaction(r.getProducer(), t, protocol);
		}
	}

	//区块链事务实现
	private final class ContractTransactionImpl implements ContractTransaction {
		
		/**
		 * Taken when the object is built.
		 */
		private final long timestamp = DateUtils.unixSec();
		private final String transactionId;
		private final DataContract contract;
		
		ContractTransactionImpl(String transactionId, DataContract contract) {
			this.transactionId = transactionId;
			this.contract = contract;
		}
		
		@Override
		public DataContract getContract() {
			return contract;
		}

		@Override
		public String getTransactionId() {
			return transactionId;
		}

		@Override
		public String getContractId() {
			return contract.getContractId();
		}

		@Override
		public DataProducer[] getProducers() {
			return contract.getProducers();
		}

		@Override
		public boolean isRequiredAnonymous() {
			return contract.isRequiredAnonymous();
		}

		@Override
		public String getAnonymousField() {
			return contract.getAnonymousField();
		}

		@Override
		public int getObfuscateSize() {
			return contract.getObfuscateSize();
		}

		@Override
		public boolean isRequiredMulti() {
			return contract.isRequiredMulti();
		}

		@Override
		public MultiCalcArgument[] getMultiCalcArgs() {
			return contract.getMultiCalcArgs();
		}

		@Override
		public long getCreateTime() {
			return timestamp;
		}

		@Override
		public byte getTransactionMode() {
			// Reports the enclosing querying instance's supported mode instead of storing one.
			return supportTransactionMode().getCode();
		}

	}

}
