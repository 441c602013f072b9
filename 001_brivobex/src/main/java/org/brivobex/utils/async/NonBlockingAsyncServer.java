/*
 * A builder whose servers all consume one shared work queue. append offers an object and wakes one
 * waiter; each Impl from buildServer loops on next, which blocks under takeLocker until the queue
 * is non-empty and returns null for the shutdown signal, ending that loop. processObject skips an
 * object whose non-empty key another Impl is already processing, so work with the same key never
 * overlaps. Subclasses supply process and may override nextObject, onShutdown and onClear.
 */
package org.brivobex.utils.async;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.brivobex.utils.StringUtils;

/**
 * 将异步执行的拉模式作为非阻塞执行实现
 */
public abstract class NonBlockingAsyncServer implements AsyncServerBuilder {
    /**
     * One marker shared by all instances; each queued occurrence ends one consumer loop.
     */
    private static final NonBlockingAsyncServerShutdownSignal shutdownSignal = new NonBlockingAsyncServerShutdownSignal();

    /**
     * Guards only waiting and signalling; the queue itself is concurrent.
     */
    private final ReentrantLock takeLocker;
    private final Condition emptyData;
    private final ConcurrentLinkedQueue<NonBlockingObject> preProcessingDataQueue;
    /**
     * Concurrent set, since every Impl thread built from this builder reads and writes it.
     */
    private final Set<String> processingDataSet;

    protected NonBlockingAsyncServer() {
        takeLocker = new ReentrantLock(false);
        emptyData = takeLocker.newCondition();
        preProcessingDataQueue = new ConcurrentLinkedQueue<>();
        processingDataSet = ConcurrentHashMap.newKeySet();
    }

    /**
     * build a AsyncServer,bind processing method to AsyncServer
     *
     * @return a AsyncServer
     */
    @Override
    public final AsyncServer buildServer() {
        return new Impl();
    }

    /**
     * number of objects waiting in preProcessingDataQueue
     */
    protected final int count() {
        return preProcessingDataQueue.size();
    }

    protected final boolean isEmpty() {
        return preProcessingDataQueue.isEmpty();
    }

    protected final boolean has(final NonBlockingObject object) {
        return preProcessingDataQueue.contains(object);
    }

    protected void append(final NonBlockingObject data) {
        preProcessingDataQueue.offer(data);
        // signal needs the lock held, and taking it after offer means a consumer between its
        // emptiness check and its await cannot miss the wake-up.
        ReentrantLock l = takeLocker;
        l.lock();
        try {
            // One item wakes one waiter; the others stay parked.
            emptyData.signal();
        } finally {
            l.unlock();
        }
    }

    protected NonBlockingObject next() {
        ReentrantLock l = takeLocker;
        l.lock();
        try {
            while (preProcessingDataQueue.isEmpty()) {
                // Rechecked in a loop, since a woken thread may find the item already taken by
                // another consumer.
                emptyData.awaitUninterruptibly();
            }
            // If an override of nextObject returns null, the caller gets null too and its Impl
            // loop ends.
            NonBlockingObject o = nextObject(preProcessingDataQueue);
            // The signal is consumed here and never reaches process.
            if (isShutdownSignal(o)) {
                return null;
            }
            return o;
        } finally {
            l.unlock();
        }
    }

    protected final boolean isShutdownSignal(final NonBlockingObject object) {
        return object instanceof NonBlockingAsyncServerShutdownSignal;
    }

    protected NonBlockingObject nextObject(final ConcurrentLinkedQueue<NonBlockingObject> dataQueue) {
        return dataQueue.poll();
    }

    private void processObject(final NonBlockingObject object) {
        String k = object.objectKey();
        // Keyless objects are always processed, with no overlap check.
        if (StringUtils.isNullOrEmpty(k)) {
            process(object);
            return;
        }
        // If another Impl holds this key, the object is dropped rather than requeued: two objects
        // keyed k arriving together lead to one process call.
        if (!processingDataSet.add(k)) {
            return;
        }
        try {
            process(object);
        } finally {
            // In finally so an exception from process still frees the key.
            processingDataSet.remove(k);
        }
    }

    protected abstract void process(NonBlockingObject object);

    protected void onShutdown() {

    }

    protected void onClear() {
        try {
            // Clearing also discards any shutdown signals still queued.
            preProcessingDataQueue.clear();
        } catch (Exception ignore) {
        }
    }

    private final class Impl implements AsyncServer {

        @Override
        public void shutdown() {
            // Queues one signal, which stops whichever Impl takes it, not necessarily this one.
            append(shutdownSignal);
            onShutdown();
        }

        @Override
        public void run() {
            NonBlockingObject obj;
            // Blocks between items and returns only when next yields null.
            while (Objects.nonNull(obj = next())) {
                processObject(obj);
            }
        }

    }

}
