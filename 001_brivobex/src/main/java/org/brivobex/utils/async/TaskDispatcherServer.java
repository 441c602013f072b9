/*
 * Process-wide singleton around one AsyncDispatcherServer, created during class initialization
 * with its four events bound to logging. newTask and shutdown forward to that dispatcher. A task
 * whose retries ran out is logged and resubmitted as a new task, so its retry count restarts at
 * zero.
 */
package org.brivobex.utils.async;

import java.util.Arrays;

import org.brivobex.utils.log.Logger;

public final class TaskDispatcherServer {

    private static final TaskDispatcherServer single;

    static {
        // Creating the instance also starts the dispatcher's daemon thread as soon as the class is
        // first used.
        single = new TaskDispatcherServer();
    }

    private final AsyncDispatcherServer dispatcherServer;
    private final Logger logger;

    private TaskDispatcherServer() {
        logger = Logger.defaultLogger();
        dispatcherServer = new AsyncDispatcherServer()
            .bindExecutorsMiss(this::resolveMiss)
            .bindExecutorRemovedWithFailed(this::resolveFailed)
            .bindExecutorRemovedWithDone(this::resolveDone)
            .bindErrorAction(this::resolveError);
    }

    private void resolveError(Exception error, Object producer) {
        logger.error(error);
    }

    private void resolveMiss(AsyncServerBuilder[] builders, Object producer) {
        Arrays.stream(builders).forEach(b -> logger.info(b.getClass().getName() + " is missing !"));
    }

    private void resolveFailed(AsyncServerBuilder builder, Object producer) {
        logger.info(builder.getClass().getName() + " is failure !");
        // Runs on the failed task's thread; once the dispatcher is closed, start refuses it and
        // the builder is dropped.
        TaskDispatcherServer.newTask(builder);
    }

    private void resolveDone(AsyncServerBuilder builder, Object producer) {
        logger.info(builder.getClass().getName() + " is done !");
    }

    /**
     * Blocks until the dispatcher is active; after shutdown the task is refused.
     */
    public static void newTask(AsyncServerBuilder taskBuilder) {
        single.doStartTask(taskBuilder);
    }

    private void doStartTask(AsyncServerBuilder taskBuilder) {
        // A null builder fails on getClass here, before start's own null check.
        logger.info(taskBuilder.getClass().getName() + " is starting !");
        dispatcherServer.start(taskBuilder);
    }

    public static void shutdown() {
        single.doShutdown();
    }

    private void doShutdown() {
        logger.info("TaskDispatcherServer.shutdown !");
        dispatcherServer.shutdown();
    }

}
