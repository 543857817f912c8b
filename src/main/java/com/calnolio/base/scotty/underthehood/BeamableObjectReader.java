package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Passed to reading constructors. TextBlock, for example, positions a field by name, reads it and
 * then calls validate on the finished object.
 */
public interface BeamableObjectReader {

  /**
   * Positions the reader at the given field and returns the field's value reader.
   *
   * @param fieldName the field to position
   * @return the value reader
   * @throws IOException in case of problems
   */
  ValueReader position(String fieldName) throws IOException;

  /**
   * Registers the read object.
   */
  void register(@NotNull Beamable object) throws IOException;

  /**
   * Applies an internal validation routine.
   *
   * @param beamable the object to validate
   * @param beamInfo the {@link BeamInfo} of the object
   * @param <T>      the type of the object
   */
  <T extends Beamable> void validate(T beamable, BeamInfo<T> beamInfo);

}
