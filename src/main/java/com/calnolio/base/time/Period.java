/*
 * Abstract base for periods identified by one int key. Construction stores the key and validates
 * it against BEAM_INFO. Arithmetic goes through the subclass's index() and ofIndex(). Ordering,
 * equality and hashing use only the key, and serialization writes the toString() text.
 */
package com.calnolio.base.time;

import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.SweetComparable;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Period<THIS extends Period<THIS>> extends BeamableParticle //
    implements SweetComparable<THIS> {

  public static final BeamInfo<Period> BEAM_INFO = //
      BeamInfo.ofAbstract(Period.class, 779, 5909) //
      .check(Period::label) //
      .build();

  final int key;

  Period(final int indexOfMonthEra) { //
    key = indexOfMonthEra;
    BEAM_INFO.validate(this);
  }

  Period(final BeamableParticleReader reader, //
          final IoFunction<String,Integer> key) throws IOException {
    // The supplied function maps the read string to the key, and validation runs only once the key
    // is set.
    this.key = key.apply(reader.readString());

    reader.validate(this, BEAM_INFO);
  }

  static void writePeriod(Period<?> period, BeamableParticleWriter writer) throws IOException {
    writer.writeString(period.toString());
  }

  @NotNull
  protected abstract MonthOfYearInterval allSupported();
  
  protected abstract int index();

  @NotNull
  public final THIS previous() {
    // Stepping back from the first supported period fails this check before ofIndex is reached;
    // next() guards the last one the same way.
    Checks.checkState(!equals(allSupported().first()));
    return minus(1);
  }

  @NotNull
  public final THIS next() {
    Checks.checkState(!equals(allSupported().last()));
    return plus(1);
  }

  @NotNull
  public final THIS plus(int amount) {
    // Zero skips ofIndex and returns this same instance.
    if (amount == 0) return (THIS) this;
    return ofIndex(index() + amount);
  }

  @NotNull
  public final THIS minus(int amount) {
    return plus(-amount);
  }

  public final int until(@NotNull THIS p) {
    // Positive when p has the higher index, e.g. index 5 until index 8 gives 3.
    return p.index() - index();
  }

  @Override
  public final int compareTo(@NotNull THIS other) {
    return Integer.compare(key, other.key);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if ((obj == null) || (getClass() != obj.getClass())) return false;

    Period<?> other = (Period<?>) obj;

    // A different concrete class never matches, even with an equal key, although compareTo looks
    // only at keys.
    return key == other.key;
  }

  @Override
  public final int hashCode() {
    return key;
  }

  @Nullable
  abstract String label();

  abstract THIS ofIndex(int key);
}
