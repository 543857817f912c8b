package com.calnolio.base.superjava;

/**
 * Marker for types that are immutable including everything they reference, transitively.
 */
public interface DeeplyImmutable extends ShallowlyImmutable {}
