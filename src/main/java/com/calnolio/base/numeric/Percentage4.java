/*
 * Represents a percentage as a long raw value with six decimals, serialized as that long. of(long)
 * and of(double) construct and validate in one step. read creates the value through ofRaw without
 * validation and then has the reader validate it against BEAM_INFO. Any zero input resolves to the
 * shared ZERO instance.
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

public final class Percentage4 extends AbstractDec {
  /**
   * Must come before ZERO, since ZERO's construction calls BEAM_INFO.validate during static
   * initialization.
   */
  public static final BeamInfo<Percentage4> BEAM_INFO = BeamInfo.ofParticle(Percentage4.class, 779, 3425);
  public static final Percentage4 ZERO = new Percentage4(0);

  public static Percentage4 of(long raw) {
    return raw == 0 ? ZERO : new Percentage4(raw);
  }

  public static Percentage4 of(double value) {
    // Example: 0.5 is rounded to six places, then 0.5 × 1000000 gives raw 500000.
    return value == 0 ? ZERO : new Percentage4(Numerics.round(Numerics.round(value, 6) * 1000000));
  }

  private Percentage4(long raw) {
    super(raw);
    // Validation happens only on the public constructor path.
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  private Percentage4(long raw, boolean skipValidation) {
    super(raw, skipValidation);
  }

  @Factory
  @SuppressWarnings("unused")
  private static Percentage4 ofRaw(long raw) {
    // Unchecked construction; read validates the returned value immediately.
    return raw == 0 ? ZERO : new Percentage4(raw, true);
  }

  @SuppressWarnings("unused")
  static Percentage4 read(BeamableParticleReader reader) throws IOException {
    Percentage4 result = ofRaw(reader.readLong());
    reader.validate(result, BEAM_INFO);
    return result;
  }

  @SuppressWarnings("unused")
  static void write(Percentage4 dec, BeamableParticleWriter writer) throws IOException {
    // Writes through AbstractDec's shared routine, which is the counterpart of reader.readLong in
    // read.
    AbstractDec.$write(dec, writer);
  }

  @Override
  public int decimals() {
    return 6;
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
