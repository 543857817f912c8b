/*
 * A long raw value with three decimals that reports itself as a percentage and is serialized as a
 * single long. of(long) and of(double) validate in the constructor. The beam read path builds
 * without validation and then validates through the reader with BEAM_INFO. Zero input on any
 * factory returns the shared ZERO.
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

public final class Percentage1 extends AbstractDec {
  /**
   * Declared before ZERO so that it is already set when ZERO's constructor validates against it;
   * moving it below would leave it null at that point.
   */
  public static final BeamInfo<Percentage1> BEAM_INFO = BeamInfo.ofParticle(Percentage1.class, 779, 3427);
  public static final Percentage1 ZERO = new Percentage1(0);

  public static Percentage1 of(long raw) {
    return raw == 0 ? ZERO : new Percentage1(raw);
  }

  public static Percentage1 of(double value) {
    // Example: 0.125 is rounded to three places, then 0.125 × 1000 = 125 raw, matching decimals()
    // of 3.
    return value == 0 ? ZERO : new Percentage1(Numerics.round(Numerics.round(value, 3) * 1000));
  }

  private Percentage1(long raw) {
    super(raw);
    // The public path validates here; the skipValidation constructor leaves this to read.
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  private Percentage1(long raw, boolean skipValidation) {
    super(raw, skipValidation);
  }

  @Factory
  @SuppressWarnings("unused")
  private static Percentage1 ofRaw(long raw) {
    // Zero reuses ZERO even on the deserialization path.
    return raw == 0 ? ZERO : new Percentage1(raw, true);
  }

  @SuppressWarnings("unused")
  static Percentage1 read(BeamableParticleReader reader) throws IOException {
    Percentage1 result = ofRaw(reader.readLong());
    // Validation runs after construction and uses the same BEAM_INFO as the public path.
    reader.validate(result, BEAM_INFO);
    return result;
  }

  @SuppressWarnings("unused")
  static void write(Percentage1 dec, BeamableParticleWriter writer) throws IOException {
    AbstractDec.$write(dec, writer);
  }

  @Override
  public int decimals() {
    return 3;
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
