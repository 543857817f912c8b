/*
 * A fixed-point decimal stored as a long raw value with two decimals, marked as a percentage and
 * serialized through the beam machinery. The public factories build instances that are validated
 * at construction. read instead builds through an unvalidated path and then lets the reader
 * validate the result. A zero raw value or zero double always maps to the shared ZERO instance.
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

public final class Percentage0 extends AbstractDec {
  /**
   * Must stay declared above ZERO, because static fields initialize in order and ZERO's
   * constructor already calls BEAM_INFO.validate.
   */
  public static final BeamInfo<Percentage0> BEAM_INFO = BeamInfo.ofParticle(Percentage0.class, 779, 3420);
  public static final Percentage0 ZERO = new Percentage0(0);

  public static Percentage0 of(long raw) {
    return raw == 0 ? ZERO : new Percentage0(raw);
  }

  public static Percentage0 of(double value) {
    // Example: 0.25 is rounded to two places and multiplied by 100, giving raw 25. Since -0.0 == 0
    // is true, negative zero also returns ZERO.
    return value == 0 ? ZERO : new Percentage0(Numerics.round(Numerics.round(value, 2) * 100));
  }

  private Percentage0(long raw) {
    super(raw);
    // Each instance built through the public factories is checked here against BEAM_INFO.
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  private Percentage0(long raw, boolean skipValidation) {
    super(raw, skipValidation);
  }

  @Factory
  @SuppressWarnings("unused")
  private static Percentage0 ofRaw(long raw) {
    // Skips validation, so only read calls this, and read checks the result right after.
    return raw == 0 ? ZERO : new Percentage0(raw, true);
  }

  @SuppressWarnings("unused")
  static Percentage0 read(BeamableParticleReader reader) throws IOException {
    // The raw long is the whole wire form; _ScottysAgent's registered read lambda lands here.
    Percentage0 result = ofRaw(reader.readLong());
    reader.validate(result, BEAM_INFO);
    return result;
  }

  @SuppressWarnings("unused")
  static void write(Percentage0 dec, BeamableParticleWriter writer) throws IOException {
    AbstractDec.$write(dec, writer);
  }

  @Override
  public int decimals() {
    return 2;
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
