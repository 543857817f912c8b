/*
 * Represents a calendar year in the range 1753–9999, which BEAM_INFO checks on every construction.
 * It provides arithmetic, comparison and conversion to its first and last dates, months and ISO
 * weeks. Writing stores the number as an int. Reading parses a string: a short integer, the
 * leading year of date, week or date-time text, or a larger integer run through TimeMachine.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.sugar.CheckedIllegalArgumentException;
import com.calnolio.base.sugar.SweetComparable;
import com.calnolio.base.time._internal.ParseSugar;
import com.calnolio.base.time._internal.TimeMachine;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class Year extends BeamableParticle //
    implements SweetComparable<Year> {

  public static final BeamInfo<Year> BEAM_INFO = //
      BeamInfo.ofParticle(Year.class, 779, 4206) //
      .check(v -> isValid(v.number) ? null : "Invalid year, was " + v.number) //
      .build();

  private final int number;

  public static Year now() {
    return new Year(java.time.LocalDate.now().getYear());
  }

  public static Year of(int year) {
    return new Year(year);
  }

  /**
   * @throws CheckedIllegalArgumentException
   *            If the year is invalid.
   */
  public static Year tryOf(int year) throws CheckedIllegalArgumentException {
    return CheckedIllegalArgumentException.validate(() -> of(year));
  }

  private Year(int year) {
    this.number = year;

    BEAM_INFO.validate(this);
  }

  Year(BeamableParticleReader reader) throws IOException {
    this.number = parseYear(reader.readString());

    reader.validate(this, BEAM_INFO);
  }

  static void writeYear(Year year, BeamableParticleWriter writer) throws IOException {
    writer.writeInt(year.number);
  }

  private static int parseYear(String s) throws IOException {
    boolean sign = ParseSugar.isMinus(s, 0);
    int offset = sign ? 1 : 0;

    // Take the leading year if this looks like a date, a week or a date-time.
    if (ParseSugar.isChar(s, '-', 4 + offset) //
        || ParseSugar.isChar(s, 'w', 4 + offset) //
        || ParseSugar.isChar(s, 'T', 4 + offset)) {
      // e.g. "2024-05-01", "2024w07" and "2024T10" each give 2024; any sign is applied after the
      // four digits are parsed.
      return ParseSugar.parseNNNN(s, offset) * (sign ? -1 : 1);
    }

    long value = ParseSugar.parseInteger(s);

    // Values under four digits in magnitude are taken as the year itself, and the range is checked
    // later by validation.
    if (Math.abs(value) < 10_000) {
      return (int) value;
    }
    // Larger values are converted to an epoch day and then to a YYYYMMDD int, whose year is the
    // quotient by 10,000, e.g. 20240501 / 10000 = 2024.
    return TimeMachine.calcYYYYMMDD(TimeMachine.calcEpochDay(TimeMachine.calcEpochSecond(value))) / 10_000;
  }

  public static boolean isValid(int year) {
    return (year >= 1753) && (year <= 9999);
  }

  public int value() {
    return number;
  }

  public LocalDate firstLocalDate() {
    return LocalDate.of(number, 1, 1);
  }

  public LocalDate lastLocalDate() {
    return LocalDate.of(number, 12, 31);
  }

  public boolean isLeapYear() {
    return TimeSugar.isLeapYear(number);
  }

  public int days() {
    return isLeapYear() ? 366 : 365;
  }

  public MonthOfYear firstMonthOfYear() {
    return MonthOfYear.of(number, 1);
  }

  public MonthOfYear lastMonthOfYear() {
    return MonthOfYear.of(number, 12);
  }

  public WeekOfYear firstWeekOfYear() {
    return WeekOfYear.of(number, 1);
  }

  public WeekOfYear lastWeekOfYear() {
    // Uses this year's week count, so the result is the final week that WeekOfYear.isValid
    // accepts.
    return WeekOfYear.of(number, weeks());
  }

  public int weeks() {
    return TimeSugar.weeks(number);
  }

  @NotNull
  public Year previous() {
    return minus(1);
  }

  @NotNull
  public Year next() {
    return plus(1);
  }

  @NotNull
  public Year plus(int amount) {
    // Non-zero amounts go through the validating constructor, so stepping outside 1753–9999 is
    // rejected there, e.g. Year.of(9999).next().
    return (amount == 0) ? this : new Year(number + amount);

  }

  @NotNull
  public Year minus(int amount) {
    return plus(-amount);
  }

  public int until(@NotNull Year other) {
    Objects.requireNonNull(other);
    // e.g. 2020 until 2024 gives 4, and an earlier other gives a negative count.
    return other.number - number;
  }

  @Override
  public int compareTo(@NotNull Year other) {
    Objects.requireNonNull(other);
    return Integer.compare(number, other.number);
  }

  @Override
  public String toString() {
    return String.valueOf(number);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // Requires the exact same class, so a subclass instance with the same number is never equal.
    if ((obj == null) || (getClass() != obj.getClass())) return false;

    Year other = (Year) obj;

    return number == other.number;
  }

  @Override
  public int hashCode() {
    return number;
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }
}
