package com.calnolio.base.superjava;

/**
 * Particles are deeply immutable values.
 */
public interface Particle extends DeeplyImmutable, Value {}
