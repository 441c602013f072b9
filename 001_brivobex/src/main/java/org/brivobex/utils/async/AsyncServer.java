/*
 * Contract for a runnable service that can also be told to stop.
 */
package org.brivobex.utils.async;

public interface AsyncServer extends Runnable {

    void shutdown();

    @Override
    void run();

}
