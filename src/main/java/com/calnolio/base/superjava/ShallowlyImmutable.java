package com.calnolio.base.superjava;

/**
 * Marker for types whose own state is immutable, without guarantees for the objects they
 * reference; for deep immutability see {@link DeeplyImmutable}.
 */
public interface ShallowlyImmutable {}
