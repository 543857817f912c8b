/*
 * Holds a percentage as a long raw value with four decimals. It is created validated through
 * of(long) or of(double), and it is read from and written to a beam stream as one long.
 * Deserialization goes through ofRaw without checks, and the reader validates afterwards. Every
 * factory hands back the shared ZERO for zero.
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

public final class Percentage2 extends AbstractDec {
  /**
   * Has to precede ZERO: ZERO's constructor calls BEAM_INFO.validate while the class is still
   * initializing.
   */
  public static final BeamInfo<Percentage2> BEAM_INFO = BeamInfo.ofParticle(Percentage2.class, 779, 3422);
  public static final Percentage2 ZERO = new Percentage2(0);

  public static Percentage2 of(long raw) {
    return raw == 0 ? ZERO : new Percentage2(raw);
  }

  public static Percentage2 of(double value) {
    // Example: 0.0125 is rounded to four places and multiplied by 10000, giving raw 125 to be read
    // with four decimals.
    return value == 0 ? ZERO : new Percentage2(Numerics.round(Numerics.round(value, 4) * 10000));
  }

  private Percentage2(long raw) {
    super(raw);
    // Only the one-argument constructor validates; read relies on reader.validate instead.
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  private Percentage2(long raw, boolean skipValidation) {
    super(raw, skipValidation);
  }

  @Factory
  @SuppressWarnings("unused")
  private static Percentage2 ofRaw(long raw) {
    // Unvalidated, and meant for the read path that checks the result itself.
    return raw == 0 ? ZERO : new Percentage2(raw, true);
  }

  @SuppressWarnings("unused")
  static Percentage2 read(BeamableParticleReader reader) throws IOException {
    Percentage2 result = ofRaw(reader.readLong());
    reader.validate(result, BEAM_INFO);
    return result;
  }

  @SuppressWarnings("unused")
  static void write(Percentage2 dec, BeamableParticleWriter writer) throws IOException {
    // Serialization is delegated to AbstractDec, so all these decimal types share one write format
    // for the raw long.
    AbstractDec.$write(dec, writer);
  }

  @Override
  public int decimals() {
    return 4;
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
