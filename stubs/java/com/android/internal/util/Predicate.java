package com.android.internal.util;

/**
 * Stand-in for the framework's old hidden Predicate interface, which Fresco 0.12's image pipeline
 * uses and which the current Android framework no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
