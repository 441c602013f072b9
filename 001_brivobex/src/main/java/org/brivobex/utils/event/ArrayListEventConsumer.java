/*
 * Stores consumers in an ArrayList, so dispatch follows insertion order; a consumer added twice
 * runs twice, and removeConsumer drops only its first occurrence.
 */
package org.brivobex.utils.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayListEventConsumer<Arg> extends AbstractListEventConsumer<Arg> {
    private final List<EventConsumer<Arg>> consumers = new ArrayList<EventConsumer<Arg>>();
    private int offset;

    @Override
    protected Iterator<EventConsumer<Arg>> iterator() {
        // Returns the list's own iterator, so adding or removing consumers during dispatch throws
        // ConcurrentModificationException.
        return consumers.iterator();
    }

    @Override
    public void addConsumer(EventConsumer<Arg> consumer) {
        consumers.add(consumer);
    }

    @Override
    public void removeConsumer(EventConsumer<Arg> consumer) {
        consumers.remove(consumer);
    }

    @Override
    public void clear() {
        consumers.clear();
    }
}
