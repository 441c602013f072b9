/*
 * Fans one event out to a list of consumers: accept walks the iterator a subclass supplies and
 * passes each consumer the same argument and producer, in iteration order.
 */
package org.brivobex.utils.event;

import java.util.Iterator;

public abstract class AbstractListEventConsumer<Arg> implements ListEventConsumer<Arg> {
    @Override
    public final void accept(Arg arg, Object producer) {
        Iterator<EventConsumer<Arg>> iterator = iterator();
        while (iterator.hasNext()) {
            EventConsumer<Arg> consumer = iterator.next();
            consumer.accept(arg, producer);
        }
    }

    protected abstract Iterator<EventConsumer<Arg>> iterator();
}
