/*
 * Contract for objects that can report a name through getName.
 */
package org.brivobex.utils.interfaces;

public interface Namable {
    String getName();
}
