/*
 * Event consumer that also holds a mutable collection of consumers to forward to.
 */
package org.brivobex.utils.event;

public interface ListEventConsumer<Arg> extends EventConsumer<Arg> {
    void addConsumer(EventConsumer<Arg> handler);
    void removeConsumer(EventConsumer<Arg> handler);
    void clear();
}
