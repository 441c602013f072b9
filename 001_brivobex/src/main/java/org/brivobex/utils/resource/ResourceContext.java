/*
 * A loaded resource exposes its digest and finds the single class that serves an entry type. Its
 * default resolveInvocation rejects a null resolver, then hands the context itself to it.
 */
package org.brivobex.utils.resource;

import org.brivobex.utils.ObjectUtils;

public interface ResourceContext {
    String getDigest();

    Class<?> resolveInvoker(Class<?> entryClass);

    default ResourceInvocation resolveInvocation(ResourceInvocationResolver invocationResolver){
        if (ObjectUtils.isNull(invocationResolver)){
            throw new IllegalArgumentException("resource invocation resolver must be not null .");
        }
        return invocationResolver.resolveInvocation(this);
    }
}
