/*
 * Callback that receives an event argument together with the object that produced it.
 */
package org.brivobex.utils.event;

@FunctionalInterface
public interface EventConsumer<Arg> {
    void accept(Arg arg, Object producer);
}
