package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reader for the value of a beamable particle.
 */
public interface BeamableParticleReader {

  /**
   * Reads a boolean value from associated field.
   *
   * @return the value
   * @throws IOException in case of problems
   */
  boolean readBoolean() throws IOException;

  /**
   * Reads a byte value from associated field.
   *
   * @return the value
   * @throws IOException in case of problems
   */
  byte readByte() throws IOException;

  /**
   * Reads an int value from associated field.
   *
   * @return the value
   * @throws IOException in case of problems
   */
  int readInt() throws IOException;

  /**
   * Reads a long value from associated field.
   *
   * @return the value
   * @throws IOException in case of problems
   */
  long readLong() throws IOException;

  /**
   * Reads a double value from associated field.
   *
   * @return the value
   * @throws IOException in case of problems
   */
  double readDouble() throws IOException;

  /**
   * Reads a string value from associated field.
   *
   * @return the value
   * @throws IOException in case of problems
   */
  @NotNull String readString() throws IOException;

  /**
   * Applies an internal validation routine.
   *
   * @param particle the object to validate
   * @param beamInfo the {@link BeamInfo} of the object
   */
  <T extends BeamableParticle> void validate(T particle, BeamInfo<T> beamInfo);

}
