/*
 * Empty abstract base type; it declares no members for subclasses to inherit.
 */
package com.dratavik.parkingwe.callback;

public abstract class BaseBean {
}
