package com.calnolio.base.scotty.underthehood;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Writer for the value of a beamable particle.
 */
public interface BeamableParticleWriter {

  /**
   * Writes a boolean value.
   *
   * @param x the value
   * @throws IOException in case of problems
   */
  void writeBoolean(boolean x) throws IOException;

  /**
   * Writes a byte value.
   *
   * @param x the value
   * @throws IOException in case of problems
   */
  void writeByte(byte x) throws IOException;

  /**
   * Writes an int value.
   *
   * @param x the value
   * @throws IOException in case of problems
   */
  void writeInt(int x) throws IOException;

  /**
   * Writes a long value.
   *
   * @param x the value
   * @throws IOException in case of problems
   */
  void writeLong(long x) throws IOException;

  /**
   * Writes a double value.
   *
   * @param x the value
   * @throws IOException in case of problems
   */
  void writeDouble(double x) throws IOException;

  /**
   * Writes a string value.
   *
   * @param x the value
   * @throws IOException in case of problems
   */
  void writeString(@NotNull String x) throws IOException;

}
