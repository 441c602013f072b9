/*
 * Answers batch data queries by wrapping each request in a virtual contract transaction that holds
 * one real transaction per producer. Those come from a transaction repository when the protocol
 * supplies one, otherwise from the contract on the blockchain, or are newly created and pushed
 * there. resolveTransaction reuses a stored transaction or builds the virtual one, and
 * confirmTransaction fills it and may queue a background top-up of each producer's stock.
 * execQuery swaps in the producer's own transaction before querying, and doneQuery writes the used
 * ones back to the repository.
 */
package org.brivobex.data.consumer.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.ContractContextUndefinedException;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.P2PTransaction;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;
import org.brivobex.data.consumer.transaction.TransactionPackageModeNoFoundException;
import org.brivobex.data.consumer.transaction.TransactionPackageModeUndefinedException;
import org.brivobex.data.consumer.transaction.TransactionRepository;
import org.brivobex.utils.DateUtils;
import org.brivobex.utils.StringUtils;
import org.brivobex.utils.log.Logger;

/**
 * 批量请求时的数据查询实现.<br/>
 * 仅用于支持批量数据查询场景.<br/>
 */
class BatchDataQuerying extends SimpleDataQuerying {
	
	
	/**
	 * Two worker threads run the stock top-ups queued by confirmTransaction, so a batch request
	 * does not wait for them; finalize shuts the pool down.
	 */
	private ExecutorService checkPreviousTransactionExecutor = Executors.newFixedThreadPool(2);
	
	/* 
	 * 批量请求时, 优先从仓储数据中获取.<br/>
	 * 如果仓储中不存在, 则新建一个虚拟事务.<br/>
	 */
	@Override
	protected Transaction resolveTransaction(DataQueryProtocol protocol) {
		// A null repository is allowed: no stored transaction is looked up and the contract comes
		// from the blockchain only.
		TransactionRepository rep = protocol.getTransactionRepository();
		Transaction t = resolveTransaction(rep, protocol);
		// A stored transaction found by id is returned as is, not wrapped, so confirmTransaction
		// and execQuery skip their per-producer steps for it.
		if (Objects.nonNull(t)) return t;
		DataContract dc = resolveContract(rep, protocol);
		// The virtual transaction gets a fresh id from the identity builder, not the id carried in
		// the request.
		String tid = ensureTransactionId(dc, protocol);
		TransactionPackageMode mo = resolveTransactionPackageMode(dc, protocol);
		return new VirtualContractTransaction(tid, dc, mo);
	}

	/*
	 * 根据请求数据, 获取对应的交易模式.<br/>
	 */
	private TransactionPackageMode resolveTransactionPackageMode(DataContract contract, DataQueryProtocol protocol) {
		TransactionPackageMode[] ms = contract.getPackageModes();
		// A contract with no package modes at all is rejected before any matching.
		if (Objects.isNull(ms)) throw new TransactionPackageModeUndefinedException(contract.getContractId());
		byte mc = supportTransactionMode().getCode();
		int s = protocol.getTransactionTicks();
		// Takes the first package mode whose mode code equals the supported transaction mode and
		// whose size equals the requested tick count; with 10 ticks requested, a mode with the
		// right code but size 5 is skipped.
		TransactionPackageMode mo = Arrays.stream(ms).filter(m -> m.getMode() == mc && m.getSize() == s).findFirst().orElse(null);
		if (Objects.isNull(mo)) throw new TransactionPackageModeNoFoundException(mc, s);
		return mo;
	}

	/*
	 * 通过请求数据中的合约ID获取对应的上下文.<br/>
	 */
	private DataContract resolveContract(TransactionRepository repository, DataQueryProtocol protocol) {
		String cid = ensureContractId(protocol);
		DataContract c;
		// A failure in either the blockchain lookup or the caching into the repository lands in
		// the catch below.
		try {//优先从区块链中请求
			c = resolveBlockChainContract(cid, protocol);
			if (Objects.nonNull(repository)) repository.putContract(c);
		} catch (Exception cause) {//区块链请求失败, 尝试从仓储中获取
			// With no repository to fall back on, the failure is rethrown, wrapped in
			// DataQueryException unless it already is one.
			if (Objects.isNull(repository)) {
				if (cause instanceof DataQueryException) throw (DataQueryException) cause;
				throw new DataQueryException(cause);
			}
			// With a repository, the error is only logged and the stored copy of the contract is
			// used instead.
			protocol.getLogger().error(cause);
			c = repository.fetchContract(cid, protocol);
		}
		// Reached when neither source yields a contract.
		if (Objects.isNull(c)) throw new ContractContextUndefinedException(cid);
		return c;
	}
	
	/*
	 * 通过请求中的事务ID获取仓储中的事务信息.<br/>
	 */
	private Transaction resolveTransaction(TransactionRepository repository, DataQueryProtocol protocol) {
		if (Objects.isNull(repository)) return null;
		String tid = protocol.getTransactionId();
		// A blank transaction id means the request names no stored transaction, so the caller
		// builds a virtual one.
		if (StringUtils.isNullOrEmpty(tid) || StringUtils.isNullOrWhitespace(tid)) return null;
		// The contract id is still required here and throws when missing, even if a transaction id
		// is given.
		String cid = ensureContractId(protocol);
		return repository.fetchOne(cid, tid, protocol);
	}

	/*
	 * 当需要批量请求的事务为虚拟事务时, 按形参校验逻辑处理.<br/>
	 * 1.为每个生产者获取可用事务并加入当前虚拟事务;
	 * 2.如果生产者事务不存在, 则用对应合约新建一个事务;
	 * 3.检查仓储中生产者可用事务, 如果未达到最小库存, 则添加待生产任务.(后台异步执行)
	 */
	@Override
	protected Transaction confirmTransaction(DataProducer[] producers, Transaction transaction, DataQueryProtocol protocol) {
		Transaction t = transaction;
		// Only virtual transactions are filled; any other kind goes straight to the superclass.
		if (transaction instanceof VirtualContractTransaction) {
			VirtualContractTransaction vt = (VirtualContractTransaction) transaction;
			TransactionRepository tr = protocol.getTransactionRepository();
			DataContract c = vt.getContract();
			// Each producer contributes at most one transaction; add drops nulls, and exceptions
			// such as an unsupported push propagate out of this method.
			for (DataProducer p : producers)
				vt.add(resolveProducerTransaction(p, tr, vt, c, protocol));
			// The top-up runs only when a repository can hold the new transactions and the
			// contract accepts pushed ones, since newProducerContractTransaction throws otherwise.
			if (Objects.nonNull(tr) && c.canPushTransaction()) {
				checkPreviousTransactionExecutor.execute(
						() -> resolveCheckPreviousTransaction(producers, tr, vt, c, protocol));
			}
			t = vt;
		}
		return super.confirmTransaction(producers, t, protocol);
	}
	
	/*
	 * 检查生产者可用事务, 如果未达到最小库存, 则新增生产任务.<br/>
	 * 异步执行.<br/>
	 */
  	protected void resolveCheckPreviousTransaction(DataProducer[] producers, TransactionRepository repository, VirtualContractTransaction transaction, 
			DataContract contract, DataQueryProtocol protocol) {
		Logger log = protocol.getLogger();
		int min = protocol.getMinPreviousTransactionSize();
		for (DataProducer p : producers) {
			try {
				int size = repository.countProducerAvailableTransaction(p, contract, protocol);
				// The shortfall against the minimum stock: a minimum of 5 with 2 available gives 3
				// new transactions, while 5 or more available gives zero or less and nothing is
				// created.
				size = min - size;
				if (0 < size) resolvePreviousTransaction(size, p, repository, transaction, contract, protocol);
			} catch (Exception cause) {
				// A failure for one producer is logged and the loop moves on, so the other
				// producers still get their top-up.
				log.error(cause);
			}
		}
	}

  	/*
  	 * 按需动态新建一定数量的生产任务, 并上链.<br/>
  	 */
	private void resolvePreviousTransaction(int size, DataProducer producer, TransactionRepository repository, 
			VirtualContractTransaction transaction, DataContract contract, DataQueryProtocol protocol) {
		int off = 0;
		// off is compared before it is incremented, so the loop runs exactly size times; for size
		// 3 the tests are 3>0, 3>1, 3>2, and 3>3 ends it.
		while (size > off++) {
			Transaction t = newProducerContractTransaction(producer, repository, transaction, contract, protocol);
			repository.putTransaction(producer, t, protocol);
		}
	}

	/*
	 * 缓存机制:<br/>
	 * 1.从仓储中获取对应生产者可用的缓存事务;
	 * 2.如果仓储中不存在, 则从区块链服务中获取;
	 * 3.如果区块链服务中没有可用事务, 则新建一个事务.
	 */
	private Transaction resolveProducerTransaction(DataProducer producer, TransactionRepository repository, 
			VirtualContractTransaction transaction, DataContract contract, DataQueryProtocol protocol) {
		// Without a repository the contract is asked directly and nothing is cached.
		if (Objects.isNull(repository)) return resolveContractAvailableTransaction(producer, null, transaction, contract, protocol);
		Transaction t = repository.fetchProducerAvailableTransaction(producer, contract, protocol);
		if (Objects.nonNull(t)) return t;
		// Reached only when the repository has no available transaction for this producer.
		return resolveContractAvailableTransaction(producer, repository, transaction, contract, protocol);
	}

	/*
	 * 从区块链服务中获取对应合约的可用事务, 并根据生产者过滤.<br/>
	 */
	private Transaction resolveContractAvailableTransaction(DataProducer producer, TransactionRepository repository, 
			VirtualContractTransaction transaction, DataContract contract, DataQueryProtocol protocol) {
		// Keeps non-null, valid transactions in the supported mode that list this producer among
		// their performers.
		Transaction[] ts = Arrays.stream(contract.fetchAll(protocol))
			.filter(Objects::nonNull)
			.filter(this::verifyTransactionMode)//只采用当前Protocol支持的交易模式
			.filter(t -> verifyProducerTransaction(producer, t))
			.filter(Transaction::isValid)
			.toArray(Transaction[]::new);
		// No match means a new transaction is created and pushed for the producer.
		if (0 == ts.length) return newProducerContractTransaction(producer, repository, transaction, contract, protocol);
		// Every match is cached so later requests can take them from the repository.
		if (Objects.nonNull(repository)) for (Transaction o : ts) repository.putTransaction(producer, o, protocol);
		// The oldest by creation time is handed out first; of transactions created at 100 and 90,
		// the one at 90 is used.
		return Arrays.stream(ts).min(Comparator.comparingLong(Transaction::getCreateTime)).orElse(null);
	}
	
	//检查交易模式是否为当前Protocol支持的模式
	private boolean verifyTransactionMode(Transaction transaction) {
		return supportTransactionMode().getCode() == transaction.getTransactionMode();
	}

	/*
	 * 以指定的生产者账号检测事务执行者是否存在.<br/>
	 */
	private boolean verifyProducerTransaction(DataProducer producer, Transaction transaction) {
		DataProducer[] arr = transaction.getProducers();
		if (Objects.isNull(arr)) return false;
		if (0 == arr.length) return false;
		// Producers are matched by account name, not object identity; a null or empty producer
		// list never matches.
		return Arrays.stream(arr).anyMatch(p -> producer.getAccountName().equals(p.getAccountName()));
	}

	/*
	 * 新建事务, 并将新建事务发布到区块链, 再同步到仓储.<br/>
	 */
	private Transaction newProducerContractTransaction(DataProducer producer, TransactionRepository repository, 
			VirtualContractTransaction transaction, DataContract contract, DataQueryProtocol protocol) {
		if (contract.canPushTransaction()) {
			String tid = ensureTransactionId(contract, protocol);
			// The new transaction reads its contract settings, mode and tick count through the
			// virtual one; it is pushed before it is stored, so a failing push leaves the
			// repository unchanged.
			Transaction t = new ProducerTransaction(tid, producer, transaction);
			contract.pushTransaction(t, protocol);
			if (Objects.nonNull(repository)) repository.putTransaction(producer, t, protocol);
			return t;
		} else {
			// Any path needing a new transaction fails here for contracts that refuse pushed ones.
			throw new TransactionPushUnsupportedException(contract.getContractId());
		}
	}
	
	/* 
	 * 替换其中一个执行者转换为实际处理的事务.<br/>
	 */
	@Override
	protected void execQuery(String queryId, BlockingQueue<DataQueryResult> resultQueue, DataProducer producer, Transaction transaction, DataQueryProtocol protocol) {
		try {
			Transaction t = transaction;
			if (transaction instanceof VirtualContractTransaction) {
				VirtualContractTransaction vt = (VirtualContractTransaction) transaction;
				// Picks the first valid inner transaction listing this producer by account name;
				// non-virtual transactions are queried unchanged.
				t = vt.getTransactions().stream()
					.filter(Objects::nonNull)
					.filter(Transaction::isValid)
					.filter(tr -> Arrays.stream(tr.getProducers()).anyMatch(p -> producer.getAccountName().equals(p.getAccountName())))
					.findFirst().orElse(null);
				if (Objects.isNull(t)) {
					throw new DataProducerTransactionRequiredException(producer);
				}
			}
			super.execQuery(queryId, resultQueue, producer, t, protocol);
		} catch (Exception cause) {
			// Any failure, including a missing producer transaction, becomes an error result on
			// the queue instead of propagating, so the batch still gets a result for this
			// producer; it carries the transaction passed in, not the inner one.
			DataQueryResult r = resolveErrorResult(cause, producer, transaction, protocol);
			try {
				resultQueue.add(r);
			} catch (Exception err) {
				// If queueing the error result fails too, it is only logged.
				protocol.getLogger().error(err);
			}
		}
	}

	/*
	 * 将使用过的事务更新到事务仓储中, 以防重复使用的情况.<br/>
	 */
	@Override
	protected void doneQuery(List<DataQueryResult> results, Transaction transaction, DataQueryProtocol protocol) {
		if (transaction instanceof VirtualContractTransaction) {
			TransactionRepository rep = protocol.getTransactionRepository();
			// Without a repository there is nothing to record, and virtual transactions skip the
			// superclass handling either way.
			if (Objects.isNull(rep)) return;
			//标记已经使用过的事务
			results.stream()
				.filter(r -> Objects.isNull(r.getError()))
				.filter(r -> Objects.nonNull(r.getTransaction()))
				.forEach(r -> useTransaction(r.getProducer(), r.getTransaction(), rep, protocol));
			return;
		}
		super.doneQuery(results, transaction, protocol);
	}

	/**
	 * Bumps the use count and writes the transaction back so the repository sees its updated
	 * state.
	 */
	private void useTransaction(DataProducer producer, Transaction transaction, TransactionRepository repository, DataQueryProtocol protocol) {
		// Transactions created here and those read back from the repository both count the use.
		transaction.use();
		repository.putTransaction(producer, transaction, protocol);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Stops the pool taking new top-ups; tasks already queued still run.
			this.checkPreviousTransactionExecutor.shutdown();
			this.checkPreviousTransactionExecutor = null;
		} catch (Exception e) {
		} finally {
			// The finally block makes superclass finalization run even when shutdown fails.
			super.finalize();
		}
	}

	/**
	 * Per-producer transaction created when none is available; contract settings, mode and ticks
	 * are read through the virtual transaction it was made for, while creation time and use count
	 * are its own.
	 */
	private final class ProducerTransaction implements P2PTransaction {
		
		private final long timestamp = DateUtils.unixSec();
		private final String transactionId;
		private final VirtualContractTransaction transaction;
		private final DataProducer producer;
		
		/**
		 * Counted up by use() as queries consume this transaction; getUsedTicks reports it beside
		 * getTicks.
		 */
		private int used;
		
		ProducerTransaction(String transactionId, DataProducer producer, VirtualContractTransaction transaction) {
			this.transactionId = transactionId;
			this.transaction = transaction;
			this.producer = producer;
		}
		
		@Override
		public DataProducer getProducer() {
			return producer;
		}

		@Override
		public String getTransactionId() {
			return transactionId;
		}

		@Override
		public String getContractId() {
			return transaction.getContractId();
		}

		@Override
		public boolean isRequiredAnonymous() {
			return transaction.isRequiredAnonymous();
		}

		@Override
		public String getAnonymousField() {
			return transaction.getAnonymousField();
		}

		@Override
		public int getObfuscateSize() {
			return transaction.getObfuscateSize();
		}

		@Override
		public boolean isRequiredMulti() {
			return transaction.isRequiredMulti();
		}

		@Override
		public MultiCalcArgument[] getMultiCalcArgs() {
			return transaction.getMultiCalcArgs();
		}

		@Override
		public long getCreateTime() {
			return timestamp;
		}

		@Override
		public int getTicks() {
			return transaction.getTicks();
		}

		@Override
		public int getUsedTicks() {
			return used;
		}

		@Override
		public void use() {
			// The increment is done under this instance's lock so concurrent use() calls are not
			// lost.
			synchronized (this) {
				used++;
			}
		}

		@Override
		public byte getTransactionMode() {
			return transaction.getTransactionMode();
		}
		
	}
	
	/**
	 * Wrapper for a batch request: identity and contract settings come from the contract, the mode
	 * code and tick count from the chosen package mode, and it collects the per-producer
	 * transactions added in confirmTransaction.
	 */
	final class VirtualContractTransaction implements ContractTransaction {
		
		private final List<Transaction> transactions = new ArrayList<>();
		/**
		 * Set when the wrapper is built, not when the contract was.
		 */
		private final long timestamp = DateUtils.unixSec();
		private final String transactionId;
		private final DataContract contract;
		private final TransactionPackageMode mode;
		
		VirtualContractTransaction(String transactionId, DataContract contract, TransactionPackageMode mode) {
			this.transactionId = transactionId;
			this.contract = contract;
			this.mode = mode;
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
			return mode.getMode();
		}

		@Override
		public int getTicks() {
			return mode.getSize();
		}

		void add(Transaction transaction) {
			// Null entries are dropped so execQuery's search never meets one added here.
			if (Objects.nonNull(transaction))
				transactions.add(transaction);
		}

		List<Transaction> getTransactions() {
			// Returns the live list, so callers see later additions.
			return transactions;
		}
		
	}

}
