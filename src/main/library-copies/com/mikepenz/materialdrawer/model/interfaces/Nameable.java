package com.mikepenz.materialdrawer.model.interfaces;

/**
 * Marker interface.
 */
public interface Nameable<T> {
}
