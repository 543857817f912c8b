/*
 * Represents a month and day with no year, kept as one packed integer month * 100 + day, with
 * month and day cached in transient fields. Both constructors check the result against BEAM_INFO,
 * which requires a month from 1 to 12 and a day from 1 up to TimeSugar's last day for that month.
 * Writing emits the text from toString, and reading parses either that text or a plain packed
 * integer, then recomputes month and day. plus wraps across the year end, while until measures a
 * signed distance within one leap year.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.TransientFinalValueGenerator;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.sugar.CheckedIllegalArgumentException;
import com.calnolio.base.sugar.SweetComparable;
import com.calnolio.base.time._internal.ParseSugar;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** Any given day in any given month. */
public final class DayOfMonth extends BeamableParticle
    implements SweetComparable<DayOfMonth> {
  /**
   * Each check returns null when the value passes and a message otherwise; the day check relies on
   * month, so month is checked first.
   */
  public static final BeamInfo<DayOfMonth> BEAM_INFO =
      BeamInfo.ofParticle(DayOfMonth.class, 779, 3691)
          .check(month -> month.month() >= 1 && month.month() <= 12
              ? null
              : "month is not with in the permitted range")
          .check(
              month -> month.day() >= 1
                      && month.day() <= TimeSugar.getLastDayOfMonth(month.month())
                  ? null
                  : "day is not with in the permitted range")
                  .build();

  /**
   * The only non-transient state, e.g. December 31 packs to 1231, so month and day can be rebuilt
   * from it after reading.
   */
  private final int packed;

  private final transient int month;
  private final transient int day;

  public static DayOfMonth of(int month, int day) {
    return new DayOfMonth(month, day);
  }

  public static DayOfMonth tryOf(int month, int day) throws CheckedIllegalArgumentException {
    return CheckedIllegalArgumentException.validate(() -> of(month, day));
  }

  private DayOfMonth(int month, int day) {
    packed = month * 100 + day;
    this.month = month;
    this.day = day;
    // Runs after every field is set, so the checks see the final month and day.
    BEAM_INFO.validate(this);
  }

  DayOfMonth(BeamableParticleReader reader) throws IOException {
    // packed must be set first because computeMonth and computeDay read it.
    packed = parse(reader.readString());
    month = computeMonth();
    day = computeDay();
    reader.validate(this, BEAM_INFO);
  }

  static void write(DayOfMonth obj, BeamableParticleWriter writer) throws IOException {
    writer.writeString(obj.toString());
  }

  public int month() {
    return this.month;
  }

  public CalendarMonth calendarMonth() {
    return CalendarMonth.of(month());
  }

  public int day() {
    return this.day;
  }

  @NotNull
  public DayOfMonth previous() {
    return plus(-1);
  }

  @NotNull
  public DayOfMonth next() {
    return plus(1);
  }

  @NotNull
  public DayOfMonth plus(int days) {
    final int localReferenceMonth = month();
    final int localReferenceDay = day();
    // Whole 366-day cycles are dropped, and Java's remainder keeps the sign, so -370 becomes -4.
    int localDays = days % 366;

    if (localDays == 0) {
      return this;
    }

    if (localDays < 0) {
      // minus case: stays within the current month, otherwise wraps around a full year
      if (localReferenceDay > localDays * -1) {
        return of(localReferenceMonth, localReferenceDay + localDays);
      }
      localDays += 366;
    }
    // The days left until the month's last day are enough, so no month change is needed.
    if (TimeSugar.getLastDayOfMonth(localReferenceMonth) - localReferenceDay >= localDays) {
      return of(localReferenceMonth, localReferenceDay + localDays);
    }
    // Counts the days that fall past the current month's last day; the loop then walks on through
    // the months, wrapping 12 to 1, and subtracts each full month until the rest fits. E.g. with a
    // 31-day December, December 30 plus 5 leaves 4, which fits in January, giving January 4.
    final int remainingDays =
        localDays - (TimeSugar.getLastDayOfMonth(localReferenceMonth) - localReferenceDay);
    int currentMonth = localReferenceMonth % 12 + 1;
    int currentDays = TimeSugar.getLastDayOfMonth(currentMonth);
    int foundDays = remainingDays;

    while (currentDays < foundDays) {
      currentMonth = currentMonth % 12 + 1;
      foundDays -= currentDays;
      currentDays = TimeSugar.getLastDayOfMonth(currentMonth);
    }

    return of(currentMonth, foundDays);
  }

  @NotNull
  public DayOfMonth minus(final int days) {
    return plus(-days);
  }

  public int until(@NotNull final DayOfMonth next) {
    Objects.requireNonNull(next);
    // a leap year, as plus() counts February with 29 days
    final java.time.LocalDate agora = java.time.LocalDate.of(2000, month(), day());
    final java.time.LocalDate later = java.time.LocalDate.of(2000, next.month(), next.day());
    return (int) ChronoUnit.DAYS.between(agora, later);
  }

  @Override
  public int compareTo(@NotNull final DayOfMonth o) {
    Objects.requireNonNull(o);
    int monthComparison = Integer.compare(month(), o.month());
    // Orders by month first and uses the day only to break ties.
    return monthComparison != 0 ? monthComparison : Integer.compare(day(), o.day());
  }

  @Override
  public String toString() {
    // Produces the text that parse reads back in its dash branch.
    return "--" + TimeSugar.twoDigits(month) + "-" + TimeSugar.twoDigits(day);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final DayOfMonth that = (DayOfMonth) o;
    return this.month() == that.month() && this.day() == that.day();
  }

  @Override
  public int hashCode() {
    return Objects.hash(month(), day());
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  private static int parse(String input) throws IOException {
    // Text with a leading dash must be seven characters long, with dashes at index 1 and 4 and
    // two-digit fields at 2 and 5; any other text is read as an already packed integer such as
    // "1231".
    if (input.startsWith("-")) {
      ParseSugar.ensureLength(input, 7);
      ParseSugar.ensureChar(input, 1, '-');
      ParseSugar.ensureChar(input, 4, '-');
      return ParseSugar.parseNN(input, 2) * 100 + ParseSugar.parseNN(input, 5);
    }
    return (int) ParseSugar.parseInteger(input);
  }

  @TransientFinalValueGenerator("month")
  private int computeMonth() {
    // E.g. 1231 / 100 gives 12, and the matching remainder in computeDay gives 31.
    return packed / 100;
  }

  @TransientFinalValueGenerator("day")
  private int computeDay() {
    return packed % 100;
  }
}
