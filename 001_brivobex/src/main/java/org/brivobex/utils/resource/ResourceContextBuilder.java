package org.brivobex.utils.resource;

/**
 * Deferred, possibly failing construction of a ResourceContext that ResourceManager runs only on a
 * cache miss.
 */
@FunctionalInterface
public interface ResourceContextBuilder {
    ResourceContext build() throws Exception;
}
