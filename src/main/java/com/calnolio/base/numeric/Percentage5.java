/*
 * A long-backed percentage with seven decimals that is serialized as its raw long. Public
 * factories validate on construction. The beam read path builds through ofRaw without checks and
 * then calls reader.validate with BEAM_INFO. Zero on any factory yields the shared ZERO.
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

public final class Percentage5 extends AbstractDec {
  /**
   * Kept above ZERO because ZERO's constructor validates against BEAM_INFO while static fields are
   * still being set in order.
   */
  public static final BeamInfo<Percentage5> BEAM_INFO = BeamInfo.ofParticle(Percentage5.class, 779, 3426);
  public static final Percentage5 ZERO = new Percentage5(0);

  public static Percentage5 of(long raw) {
    return raw == 0 ? ZERO : new Percentage5(raw);
  }

  public static Percentage5 of(double value) {
    // Example: 0.1 is rounded to seven places, and 0.1 × 10000000 gives raw 1000000, read back
    // with seven decimals.
    return value == 0 ? ZERO : new Percentage5(Numerics.round(Numerics.round(value, 7) * 10000000));
  }

  private Percentage5(long raw) {
    super(raw);
    // Public instances are validated here; the two-argument constructor does not validate.
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  private Percentage5(long raw, boolean skipValidation) {
    super(raw, skipValidation);
  }

  @Factory
  @SuppressWarnings("unused")
  private static Percentage5 ofRaw(long raw) {
    // Only read should use this, since the instance is not checked.
    return raw == 0 ? ZERO : new Percentage5(raw, true);
  }

  @SuppressWarnings("unused")
  static Percentage5 read(BeamableParticleReader reader) throws IOException {
    Percentage5 result = ofRaw(reader.readLong());
    // Completes the deferred validation for the instance built by ofRaw.
    reader.validate(result, BEAM_INFO);
    return result;
  }

  @SuppressWarnings("unused")
  static void write(Percentage5 dec, BeamableParticleWriter writer) throws IOException {
    AbstractDec.$write(dec, writer);
  }

  @Override
  public int decimals() {
    return 7;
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
