/*
 * A five-decimal fixed-point percentage kept in a long raw value and serialized as that long.
 * Public creation validates in the constructor. Reading from a beam stream builds through the
 * unchecked ofRaw path and then validates via the reader. Zero from any factory is the shared
 * ZERO.
 */
package com.calnolio.base.numeric;

import com.calnolio.base.numeric._internal.AbstractDec;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Factory;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

public final class Percentage3 extends AbstractDec {
  /**
   * Its place above ZERO matters, because field initializers run top-down and ZERO validates
   * against it.
   */
  public static final BeamInfo<Percentage3> BEAM_INFO = BeamInfo.ofParticle(Percentage3.class, 779, 3424);
  public static final Percentage3 ZERO = new Percentage3(0);

  public static Percentage3 of(long raw) {
    return raw == 0 ? ZERO : new Percentage3(raw);
  }

  public static Percentage3 of(double value) {
    // Example: 0.00125 is rounded to five places, and 0.00125 × 100000 gives raw 125, matching
    // decimals() of 5.
    return value == 0 ? ZERO : new Percentage3(Numerics.round(Numerics.round(value, 5) * 100000));
  }

  private Percentage3(long raw) {
    super(raw);
    // Each instance made by of(long) or of(double) is checked here.
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  private Percentage3(long raw, boolean skipValidation) {
    super(raw, skipValidation);
  }

  @Factory
  @SuppressWarnings("unused")
  private static Percentage3 ofRaw(long raw) {
    // Returns ZERO for 0 and otherwise an unchecked instance; the caller must validate.
    return raw == 0 ? ZERO : new Percentage3(raw, true);
  }

  @SuppressWarnings("unused")
  static Percentage3 read(BeamableParticleReader reader) throws IOException {
    Percentage3 result = ofRaw(reader.readLong());
    // Uses the reader to validate what ofRaw built without checks.
    reader.validate(result, BEAM_INFO);
    return result;
  }

  @SuppressWarnings("unused")
  static void write(Percentage3 dec, BeamableParticleWriter writer) throws IOException {
    AbstractDec.$write(dec, writer);
  }

  @Override
  public int decimals() {
    return 5;
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @Override
  protected boolean isPercentage() {
    return true;
  }

}
