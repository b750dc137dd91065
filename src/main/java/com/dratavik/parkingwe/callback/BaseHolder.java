/*
 * Empty abstract base type with no fields or methods for subclasses.
 */
package com.dratavik.parkingwe.callback;

public abstract class BaseHolder {
}
