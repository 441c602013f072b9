/*
 * Tests two behaviours of the async utilities. First, a dispatcher that has been shut down returns
 * false from start instead of blocking. Second, a server built by NonBlockingAsyncServer still
 * processes a later object with the same key after process throws for an earlier one. Each body
 * runs under a five-second preemptive timeout, so a hang fails the test rather than stalling the
 * build.
 */
package org.brivobex.utils.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AsyncServerTest {

    @Test
    void aShutDownDispatcherRefusesNewWorkInsteadOfBlocking() {
        AsyncDispatcherServer dispatcher = new AsyncDispatcherServer();
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            dispatcher.shutdown();
            // Polls every 10 ms until isActive reports false, so the second shutdown and the start
            // call both run against a dispatcher that has finished stopping; the outer timeout
            // bounds this loop.
            while (dispatcher.isActive()) {
                Thread.sleep(10);
            }
            // Calling shutdown again on an already stopped dispatcher must return at once for the
            // test to pass.
            dispatcher.shutdown();
            assertFalse(dispatcher.start(() -> null));
        });
    }

    @Test
    void aKeyIsFreedWhenProcessThrows() {
        // Both objects return the key "k", so the second one can only be processed if the key held
        // for the first is released after its exception.
        NonBlockingObject failing = new NonBlockingObject() {
            @Override
            public String objectKey() {
                return "k";
            }
        };
        NonBlockingObject next = new NonBlockingObject() {
            @Override
            public String objectKey() {
                return "k";
            }
        };
        List<NonBlockingObject> processed = new ArrayList<>();
        NonBlockingAsyncServer builder = new NonBlockingAsyncServer() {
            @Override
            protected void process(NonBlockingObject object) {
                if (object == failing) {
                    throw new IllegalStateException("failed");
                }
                processed.add(object);
            }
        };
        builder.append(failing);
        builder.append(next);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            AsyncServer server = builder.buildServer();
            // The exception thrown by process for the failing object propagates out of run.
            assertThrows(IllegalStateException.class, server::run);
            // the shutdown signal queues behind the second object, so a restarted server ends after it
            server.shutdown();
            builder.buildServer().run();
        });
        // Only next reaches the list, because the failing object throws before its add line.
        assertEquals(List.of(next), processed);
    }
}
