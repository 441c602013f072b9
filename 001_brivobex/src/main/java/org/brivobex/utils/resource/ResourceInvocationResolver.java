/*
 * Turns a ResourceContext into a callable invocation for ResourceContext.resolveInvocation.
 */
package org.brivobex.utils.resource;

public interface ResourceInvocationResolver {
    ResourceInvocation resolveInvocation(ResourceContext context);
}
