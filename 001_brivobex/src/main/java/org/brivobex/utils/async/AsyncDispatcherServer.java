/*
 * Runs long-lived AsyncServer instances built from AsyncServerBuilder factories, each on its own
 * single-thread executor, all fed through one daemon thread. start wraps a builder in a
 * RunningAsyncExecutor and queues it on newExecutors. The daemon thread, launched by the
 * constructor, takes entries in FIFO order, records them in runningExecutors and launches them. A
 * failing server is rebuilt up to its retry limit and then removed with a failed event, while a
 * server whose run returns is removed with a done event. shutdown queues a signal that ends the
 * take loop; running servers are then stopped, still-queued builders are reported as missed and
 * all listeners are dropped.
 */
package org.brivobex.utils.async;

import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.utils.event.ArrayListEventConsumer;
import org.brivobex.utils.event.EventConsumer;
import org.brivobex.utils.event.ListEventConsumer;

public class AsyncDispatcherServer implements AsyncServer {

    private static final Logger log = LoggerFactory.getLogger(AsyncDispatcherServer.class);
    /**
     * State codes compared by equality only; stateClosing is never assigned here, and stateClosed
     * is set once the shutdown signal has been taken.
     */
    private static final byte stateActive = 0;
    private static final byte statePending = 1;
    private static final byte stateClosing = 2;
    private static final byte stateClosed = 4;

    /**
     * Touched by the daemon thread and by each executor thread through removeRunning, hence a
     * concurrent queue.
     */
    private final Queue<AsyncExecutor> runningExecutors;
    /**
     * Unbounded, so offer in pushNew does not fail; the daemon thread blocks on take until an
     * entry arrives.
     */
    private final BlockingQueue<AsyncExecutor> newExecutors;
    /**
     * One thread whose only task is this object's run loop.
     */
    private final ExecutorService daemonServer;
    /**
     * Volatile because the daemon thread writes it, while isActive, isPending and isClose read it
     * without the lock.
     */
    private volatile byte stateAction;
    private ReentrantLock lock;
    /**
     * Awaited by pushNew while pending and signalled once, when run switches the state to active.
     */
    private Condition stateActiveCondition;

    /**
     * Receives the builders still queued when the loop stopped.
     */
    private final ListEventConsumer<AsyncServerBuilder[]> executorsMiss;
    /**
     * Fired after a server has used up its retries and been removed.
     */
    private final ListEventConsumer<AsyncServerBuilder> executorRemovedWithFailed;
    /**
     * Fired after a server's run returned normally and it was removed.
     */
    private final ListEventConsumer<AsyncServerBuilder> executorRemovedWithDone;
    /**
     * Receives exceptions from launching, building or running a server, with the
     * RunningAsyncExecutor as producer.
     */
    private final ListEventConsumer<Exception> errorAction;

    public AsyncDispatcherServer() {
        lock = new ReentrantLock(false);
        stateActiveCondition = lock.newCondition();
        errorAction = new ArrayListEventConsumer<>();
        executorRemovedWithFailed = new ArrayListEventConsumer<>();
        executorRemovedWithDone = new ArrayListEventConsumer<>();
        executorsMiss = new ArrayListEventConsumer<>();
        runningExecutors = new ConcurrentLinkedQueue<>();
        newExecutors = new LinkedBlockingQueue<>();
        // Starting pending makes start calls made before the daemon thread runs wait in pushNew
        // until run marks the server active.
        stateAction = statePending;
        daemonServer = Executors.newFixedThreadPool(1);
        // Hands this object's run to the pool; construction returns without waiting for it to
        // begin.
        daemonServer.execute(this);
    }

    /**
     * Each bind and unbind method edits one listener list and returns this for chaining, as
     * TaskDispatcherServer does.
     */
    public AsyncDispatcherServer bindExecutorsMiss(EventConsumer<AsyncServerBuilder[]> consumer) {
        executorsMiss.addConsumer(consumer);
        return this;
    }

    public AsyncDispatcherServer bindExecutorRemovedWithFailed(EventConsumer<AsyncServerBuilder> consumer) {
        executorRemovedWithFailed.addConsumer(consumer);
        return this;
    }

    public AsyncDispatcherServer bindExecutorRemovedWithDone(EventConsumer<AsyncServerBuilder> consumer) {
        executorRemovedWithDone.addConsumer(consumer);
        return this;
    }

    public AsyncDispatcherServer bindErrorAction(EventConsumer<Exception> consumer) {
        errorAction.addConsumer(consumer);
        return this;
    }

    public AsyncDispatcherServer unbindExecutorsMiss(EventConsumer<AsyncServerBuilder[]> consumer) {
        executorsMiss.removeConsumer(consumer);
        return this;
    }

    public AsyncDispatcherServer unbindExecutorRemovedWithFailed(EventConsumer<AsyncServerBuilder> consumer) {
        executorRemovedWithFailed.removeConsumer(consumer);
        return this;
    }

    public AsyncDispatcherServer unbindExecutorRemovedWithDone(EventConsumer<AsyncServerBuilder> consumer) {
        executorRemovedWithDone.removeConsumer(consumer);
        return this;
    }

    public AsyncDispatcherServer unbindErrorAction(EventConsumer<Exception> consumer) {
        errorAction.removeConsumer(consumer);
        return this;
    }

    /**
     * Bound as the error callback of every RunningAsyncExecutor, forwarding its errors to the
     * errorAction listeners.
     */
    private void resolveException(Exception error, Object producer) {
        errorAction.accept(error, producer);
    }

    /**
     * 向调度器服务中压入新的任务，该任务为后台异步持续执行的，对于非持续运行的服务请慎用
     * <p>
     * 此方法可重复调用，这将会导致多个服务进行并发执行
     *
     * @param builder 服务的构造工厂
     * @return true: 压入任务成功
     */
    public boolean start(AsyncServerBuilder builder) {
        if (Objects.isNull(builder)) {
            throw new AsyncServerBuilderRequiredException();
        }
        // retryRun is the failure callback and done the completion callback; both are called on
        // the executor's own thread, not the daemon thread.
        RunningAsyncExecutor e = new RunningAsyncExecutor(builder, this::retryRun, this::done, this::resolveException);
        // Returns false if the dispatcher is already closed; the builder is then neither run nor
        // reported as missed.
        return pushNew(e);
    }

    private boolean pushNew(AsyncExecutor executor) {
        lock.lock();
        try {
            // After a shutdown signal is taken the state is closed and later callers are refused.
            while (!isActive()) {
                if (isClose()) {
                    return false;
                }
                // Only reached while pending, before the daemon thread has set the state to
                // active; signalAll in run wakes every waiter.
                stateActiveCondition.awaitUninterruptibly();
            }
            newExecutors.offer(executor);
            log.info("Task push successfully");
            return true;
        } catch (Exception ex) {
            log.error("Error when push new task", ex);
            return false;
        } finally {
            lock.unlock();
        }
    }

    private void done(RunningAsyncExecutor executor) {
        removeRunning(executor);
        // The event carries the builder rather than the executor, so a listener can resubmit it.
        executorRemovedWithDone.accept(executor.getServerBuilder(), this);
    }

    private void retryRun(RunningAsyncExecutor executor) {
        // With maxRetries 3: the first failure makes retries 1 and reruns, the second makes 2 and
        // reruns, the third makes 3 and fails the check, so a server runs at most three times.
        if (executor.canRetry()) {
            // Runs on the failed attempt's thread; run shuts down that thread's executor, which
            // still lets the current task finish, and starts a fresh one.
            executor.run();
            return;
        }
        removeRunning(executor);
        executorRemovedWithFailed.accept(executor.getServerBuilder(), this);
    }

    /**
     * Clears callbacks first so a shut-down server cannot report done or failure after removal,
     * then releases the executor's thread.
     */
    private void removeRunning(RunningAsyncExecutor executor) {
        executor.cleanConsumer();
        runningExecutors.remove(executor);
        executor.shutdown();
    }

    /**
     * 服务是否处于活跃的状态，即服务已经进入运行状态
     *
     * @return true: 活跃状态
     */
    public boolean isActive() {
        return stateActive == stateAction;
    }

    /**
     * 服务是否处于挂起状态，即尝试启动服务，但是服务依然未达到可执行的状态
     *
     * @return true: 挂起状态
     */
    public boolean isPending() {
        return statePending == stateAction;
    }

    /**
     * 当前服务是否处于关闭状态
     *
     * @return true: 当前服务正在关闭或已经关闭
     */
    public boolean isClose() {
        return stateClosing == stateAction || stateClosed == stateAction;
    }

    /**
     * 关闭当前服务，会等待服务进入活跃状态后再执行
     * <p>
     * 该方法并不会立即关闭服务，而是将关闭信号压入待执行队列中
     * 告知服务需要进行关闭操作，服务会相应的由当前执行状态转为关闭状态
     * <p>
     * 即此方法不一定会立即执行
     */
    @Override
    public final void shutdown() {
        // The signal goes behind entries already queued, so those are still launched before the
        // loop stops; if the dispatcher is already closed, pushNew returns false and nothing is
        // queued.
        pushNew(ShutdownSignal.signal);
    }

    /**
     * 调度服务的主要执行目的就是不断的从队列中取出 RunningAsyncExecutor 并交给线程池进行后台执行
     * <p>
     * 除关闭信号外，目前 AsyncExecutor 仅有 RunningAsyncExecutor 这种持续运行的服务
     * <p>
     * 调度服务会执行重试的逻辑，直到重试次数用尽，完成的服务，会被移除，不会再被执行
     */
    @Override
    public final void run() {
        lock.lock();
        try {
            // Set under the lock so a pushNew caller cannot check the state and then miss this
            // signal.
            stateAction = stateActive;
            stateActiveCondition.signalAll();
        } catch (Exception ex) {
            log.error("Error on running", ex);
        } finally {
            lock.unlock();
        }
        AsyncExecutor exec;
        // nextNew blocks on the queue and returns null once the shutdown signal is taken or the
        // thread is interrupted; every non-null entry it returns is a RunningAsyncExecutor, since
        // the signal becomes null.
        while (Objects.nonNull(exec = nextNew())) {
            ((RunningAsyncExecutor) exec).run();
        }
        // Drains runningExecutors and stops each server still registered; servers removed earlier
        // through done or retryRun are already gone.
        while (Objects.nonNull(exec = nextRunning())) {
            ((RunningAsyncExecutor) exec).shutdown();
        }
        // Builders queued after the shutdown signal, but before the closed state began refusing
        // pushes, are reported here.
        resolveUnExecuted();
        // Listeners are dropped only after the missed report, which needs the executorsMiss
        // listeners.
        executorsMiss.clear();
        executorRemovedWithDone.clear();
        executorRemovedWithFailed.clear();
        errorAction.clear();
        // Called from the pool's own thread; the pool stops once this run returns.
        daemonServer.shutdown();
    }

    private void resolveUnExecuted() {
        // Keeps only RunningAsyncExecutor entries, so any further shutdown signals in the queue
        // are not reported.
        AsyncServerBuilder[] arr = newExecutors.stream()
            .filter(o -> (o instanceof RunningAsyncExecutor))
            .map(o -> (RunningAsyncExecutor) o)
            .map(RunningAsyncExecutor::getServerBuilder)
            .toArray(AsyncServerBuilder[]::new);
        // With nothing to report, the queue is left as it is.
        if (0 == arr.length) {
            return;
        }
        newExecutors.clear();
        executorsMiss.accept(arr, this);
    }

    private RunningAsyncExecutor nextRunning() {
        if (runningExecutors.isEmpty()) {
            return null;
        }
        return (RunningAsyncExecutor) runningExecutors.poll();
    }

    private AsyncExecutor nextNew() {
        AsyncExecutor exec;
        try {
            exec = newExecutors.take();
            // Recorded as running before it is launched, so the final loop in run can still stop
            // it.
            if (exec instanceof RunningAsyncExecutor) {
                runningExecutors.offer(exec);
            }
        } catch (InterruptedException ignore) {
            // An interrupt of the daemon thread is handled exactly like the shutdown signal.
            return resolveShutdownSignal();
        }
        if (exec instanceof ShutdownSignal) {
            return resolveShutdownSignal();
        }
        return exec;
    }

    private AsyncExecutor resolveShutdownSignal() {
        // Closed, so pushNew callers are refused rather than blocked after shutdown.
        stateAction = stateClosed;
        return null;
    }

    /**
     * Common base of queue entries; only the shutdown signal and RunningAsyncExecutor extend it,
     * both nested here.
     */
    private static abstract class AsyncExecutor {

    }

    private final static class ShutdownSignal extends AsyncExecutor {

        private ShutdownSignal() {
        }

        /**
         * Single shared instance; nextNew recognises it by type.
         */
        final static ShutdownSignal signal = new ShutdownSignal();
    }

    /**
     * Owns one builder and, per attempt, one built server and one single-thread executor,
     * reporting back through the dispatcher's callbacks.
     */
    private final static class RunningAsyncExecutor extends AsyncExecutor implements AsyncServer {
        private static final int defaultMaxRetries = 3;

        private final AsyncServerBuilder serverBuilder;
        private final int maxRetries;
        /**
         * Counts failures that reached canRetry; never reset on this object.
         */
        private int retries;
        /**
         * Replaced on each attempt and released by shutdown.
         */
        private ExecutorService executor;
        /**
         * Null until exec builds it, and null again after shutdown or when buildServer has thrown.
         */
        private AsyncServer asyncServer;
        private Consumer<RunningAsyncExecutor> failedAction;
        private Consumer<RunningAsyncExecutor> doneAction;
        private EventConsumer<Exception> errorAction;
        /**
         * Set when exec starts and cleared when the server's run ends, so shutdown only stops a
         * server that may still be running.
         */
        private boolean stateRunning;

        RunningAsyncExecutor(AsyncServerBuilder serverBuilder, Consumer<RunningAsyncExecutor> failedAction, Consumer<RunningAsyncExecutor> doneAction, EventConsumer<Exception> errorAction) {
            this.serverBuilder = serverBuilder;
            this.failedAction = failedAction;
            this.doneAction = doneAction;
            this.errorAction = errorAction;
            maxRetries = defaultMaxRetries;
            retries = 0;
            stateRunning = false;
        }

        AsyncServerBuilder getServerBuilder() {
            return serverBuilder;
        }

        boolean canRetry() {
            // A server that could not be built is not retried, because run's shutdown left
            // asyncServer null and buildServer never set it.
            if (Objects.isNull(asyncServer)) {
                return false;
            }
            org.brivobex.utils.log.Logger.defaultLogger().info(asyncServer.getClass().getName() + " re-run. try counter is " + retries);
            return maxRetries > ++retries;
        }

        @Override
        public void shutdown() {
            if (Objects.nonNull(asyncServer)) {
                // Skips telling a server to stop once its run has ended, by return or by
                // exception.
                if (stateRunning) {
                    asyncServer.shutdown();
                }
                asyncServer = null;
            }
            // Lets a running task finish; it only stops the thread from taking more work.
            if (Objects.nonNull(executor)) {
                executor.shutdown();
                executor = null;
            }
        }

        @Override
        public void run() {
            try {
                // Releases any previous attempt's server and thread first.
                shutdown();
                executor = Executors.newSingleThreadExecutor();
                executor.execute(this::exec);
            } catch (Exception err) {
                resolveException(err);
            }
        }

        private void exec() {
            try {
                // Set before buildServer; shutdown still only reaches the server once asyncServer
                // has been assigned.
                stateRunning = true;
                asyncServer = serverBuilder.buildServer();
                asyncServer.run();
                stateRunning = false;
                // Null once cleanConsumer has run, for example after removal.
                if (Objects.nonNull(doneAction)) {
                    doneAction.accept(this);
                }
            } catch (Exception error) {
                // Cleared before the callbacks, since failedAction may rerun this executor.
                stateRunning = false;
                resolveException(error);
                if (Objects.nonNull(failedAction)) {
                    failedAction.accept(this);
                }
            }
        }

        /**
         * Detaches this executor from the dispatcher, so later completions or errors reach no one.
         */
        void cleanConsumer() {
            errorAction = null;
            doneAction = null;
            failedAction = null;
        }

        /**
         * After cleanConsumer the error is dropped.
         */
        private void resolveException(Exception error) {
            if (Objects.isNull(errorAction)) {
                return;
            }
            errorAction.accept(error, this);
        }
    }

}
