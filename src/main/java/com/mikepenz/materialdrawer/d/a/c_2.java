package com.mikepenz.materialdrawer.d.a;

/**
 * Marker interface.
 */
public interface c_2<T> {
}
