/*
 * Thrown when ClassInstantiation is asked for a null class.
 */
package org.brivobex.utils.clazz;

public class InstantiationClassUndefinedException extends RuntimeException {
}
