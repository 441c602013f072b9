/*
 * Unchecked error thrown by AbstractPropertyWrap when a required property resolves to null; its
 * message reads "<name> is required .".
 */
package org.brivobex.utils.config;

/**
 * 配置项为必填异常.
 *
 */
public final class PropertyIsRequiredException extends RuntimeException {

    public PropertyIsRequiredException(final String propertyName) {
        super(propertyName + " is required .");
    }

}
