/*
 * Process-wide cache of resource contexts keyed by digest string. getContext first reads the
 * concurrent map without locking, then re-checks inside synchronized(this). Only there is the
 * builder run, and only a successfully built context is stored. Because building happens under the
 * manager's monitor, misses for different digests run one at a time, while hits never take the
 * monitor.
 */
package org.brivobex.utils.resource;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.brivobex.utils.StringUtils;

final class ResourceManager {

    private static final ResourceManager manager;

    private final Map<String,ResourceSynchronize> resources;

    static {
        manager = new ResourceManager();
    }

    private ResourceManager(){
        this.resources = new ConcurrentHashMap<String,ResourceSynchronize>();
    }

    static ResourceManager getManager(){
        return ResourceManager.manager;
    }

    private String ensureKey(String resourceDigest){
        // A null or empty digest is rejected before any map access, so no blank key ever enters
        // the cache.
        if (StringUtils.isNullOrEmpty(resourceDigest)){
            throw new IllegalArgumentException("resource digest must be not null .");
        }
        return resourceDigest;
    }

    ResourceContext getContext(String resourceDigest,ResourceContextBuilder contextSupplier) throws Exception {

        String key = ensureKey(resourceDigest);
        ResourceSynchronize sync = resources.get(key);

        if (Objects.isNull(sync)){

            synchronized (this) {
                // Another thread may have inserted this key while this one waited for the monitor;
                // without the re-check the builder would run twice for one digest.
                sync = resources.get(key);

                if (Objects.isNull(sync)) {
                    // register only once the context is built, so a failed build leaves no empty entry behind
                    ResourceContext c = contextSupplier.build();
                    sync = new ResourceSynchronize();
                    sync.set(c);
                    resources.put(key, sync);
                }
            }

        }

        // Entries are set before they are put, so a hit returns at once; the builder must return a
        // non-null context, because get waits until one is present.
        return sync.get();
    }

    /**
     * Holds one context behind a lock and condition: get blocks while the context is null, and set
     * stores the value and wakes every waiter.
     */
    private final class ResourceSynchronize{

        private final ReentrantLock locker;
        private final Condition initialized;
        private ResourceContext context;

        ResourceSynchronize(){
            this.locker = new ReentrantLock(false);
            this.initialized = locker.newCondition();
        }

        ResourceContext get() throws InterruptedException {
            ReentrantLock l = locker;
            l.lock();
            try{
                while (Objects.isNull(context)){
                    initialized.await();
                }
            }
            finally {
                l.unlock();
            }

            return context;
        }

        void set(ResourceContext context){

            ReentrantLock l = locker;
            l.lock();
            try {
                this.context = context;
                initialized.signalAll();
            }
            finally {
                l.unlock();
            }

        }
    }

}
