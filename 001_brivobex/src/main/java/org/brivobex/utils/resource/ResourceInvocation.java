/*
 * Typed callable produced from a resource context, mapping an Arg to a Result.
 */
package org.brivobex.utils.resource;

public interface ResourceInvocation<Arg,Result> {
    Result invoke(Arg input);
}
