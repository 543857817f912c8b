/*
 * Represents an ISO week-based year and week, with weeks starting Monday and week 1 holding at
 * least four days. The only serialized state is one packed int, year*100+week; year and week are
 * transient copies decoded from it. Both constructors set all three fields and then validate: the
 * year must lie in 1753–9999 and the week between 1 and TimeSugar.weeks(year). Reading accepts
 * "YYYYwWW", a plain YYYYWW integer or anything LocalDate.parse takes. Dates, arithmetic and until
 * all go through java.time WeekFields.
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
import java.time.DayOfWeek;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.WeekFields;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class WeekOfYear extends BeamableParticle //
    implements SweetComparable<WeekOfYear> {

  public static final BeamInfo<WeekOfYear> BEAM_INFO = //
      BeamInfo.ofParticle(WeekOfYear.class, 779, 4037) //
      .check(v -> isValid(v.year, v.week) ? null
          : "Invalid week, was " + v.week) //
      .build();

  /**
   * Year times 100 plus week, e.g. 2024 week 7 packs to 202407.
   */
  private final int packed;

  private final transient int year;

  private final transient int week;

  public static WeekOfYear now() {
    java.time.LocalDate today = java.time.LocalDate.now();
    // Uses the week-based year rather than the calendar year, so 2021-01-01, a Friday, gives
    // 2020w53.
    return new WeekOfYear(today.get(IsoFields.WEEK_BASED_YEAR), today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
  }

  public static WeekOfYear of(int year, int week) {
    return new WeekOfYear(year, week);
  }

  /**
   * @throws CheckedIllegalArgumentException
   *            If the year or week are invalid.
   */
  public static WeekOfYear tryOf(int year, int week) throws CheckedIllegalArgumentException {
    return CheckedIllegalArgumentException.validate(() -> of(year, week));
  }
  
  static WeekOfYear fromLocalDate(LocalDate localDate) {
    java.time.LocalDate jTT = java.time.LocalDate.of(localDate.year(), localDate.month(), localDate.day());
    return new WeekOfYear(jTT.get(IsoFields.WEEK_BASED_YEAR), jTT.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
  }

  private WeekOfYear(int year, int week) {
    this.year = year;
    this.week = week;
    this.packed = year * 100 + week;

    BEAM_INFO.validate(this);

  }

  WeekOfYear(BeamableParticleReader reader) throws IOException {
    // Year and week are derived from packed, so packed has to be assigned first.
    packed = parsePacked(reader.readString());
    year = computeYear();
    week = computeWeek();
    
    // Validation follows the transient fields because the check reads year and week.
    reader.validate(this, BEAM_INFO);
  }

  static void writeWeekOfYear(WeekOfYear weekOfYear, BeamableParticleWriter writer) throws IOException {
    writer.writeString(weekOfYear.toString());
  }

  private static int parsePacked(String s) throws IOException {
    // A leading minus shifts every character position by one and negates the packed result.
    final boolean sign = ParseSugar.isMinus(s, 0);
    final int offset = sign ? 1 : 0;

    // Try to parse as YYYYwWW.
    if (ParseSugar.isChar(s, 'w', 4 + offset)) {
      ParseSugar.ensureLengthOrSeparator(s, 7 + offset, 'T');

      // Parse values.
      final int year = ParseSugar.parseNNNN(s, offset);
      final int week = ParseSugar.parseNN(s, 5 + offset);

      // e.g. "2024w07" gives 2024*100+7 = 202407.
      return (sign ? -1 : 1) * (year * 100 + week);
    }

    // Try to parse as YYYYWW.
    if (ParseSugar.isInteger(s)) {
      long iso = ParseSugar.parseInteger(s);
            
      if ((Math.abs(iso) < 1_000_000)) {
        // Division and remainder recombine into the same number, e.g. 202407 gives 202400+7 =
        // 202407; the range is checked later by validation.
        return (int) iso / 100 * 100 + (int) iso % 100;
      }
    }

    // Try to parse as another date format.
    LocalDate date = LocalDate.parse(s);
    // Text in neither form, including integers of seven or more digits, is read as a date, and
    // that date's ISO week is used.
    WeekOfYear weekOfYear = date.weekOfYear();

    return weekOfYear.year * 100 + weekOfYear.week;
  }

  public static boolean isValid(int year, int week) {
    if ((year < 1753) || (year > 9999)) return false;

    // Zero, negative weeks and weeks past the year's week count are all rejected.
    int weeksInYear = TimeSugar.weeks(year);

    return (week > 0) && (week <= weeksInYear);
  }

  public int year() {
    return year;
  }

  public int week() {
    return week;
  }

  @NotNull
  public LocalDate firstLocalDate() {
    // A Monday start with a four-day minimum first week gives ISO-8601 weeks.
    final WeekFields weekFields = WeekFields.of(DayOfWeek.MONDAY, 4);

    // Moving the anchor to this year, setting the week and then Monday can land in the prior
    // calendar year, e.g. 2020w01 starts on 2019-12-30.
    java.time.LocalDate jLD = TimeSugar.DATE_IN_WEEK_1.withYear(year).//
        with(weekFields.weekOfWeekBasedYear(), week).//
        with(weekFields.dayOfWeek(), DayOfWeek.MONDAY.getValue());
    return LocalDate.of(jLD.getYear(), jLD.getMonthValue(), jLD.getDayOfMonth());
  }

  @NotNull
  public LocalDate lastLocalDate() {
    final WeekFields weekFields = WeekFields.of(DayOfWeek.MONDAY, 4);

    // Same steps as firstLocalDate but ending on Sunday, so the week can end in the next calendar
    // year, e.g. 2020w53 ends on 2021-01-03.
    java.time.LocalDate jLD = TimeSugar.DATE_IN_WEEK_1.withYear(year).with(weekFields.weekOfWeekBasedYear(), week)
        .with(weekFields.dayOfWeek(), DayOfWeek.SUNDAY.getValue());

    return LocalDate.of(jLD.getYear(), jLD.getMonthValue(), jLD.getDayOfMonth());
  }

  @NotNull
  public WeekOfYear previous() {
    return minus(1);
  }

  @NotNull
  public WeekOfYear next() {
    return plus(1);
  }

  @NotNull
  public WeekOfYear plus(int amount) {

    if (amount == 0) return this;

    int result = week + amount;

    // The fast path keeps the year when the new week is 1–52, or 53 in a 53-week year. Anything
    // else is shifted as a date, and the ISO week-based year and week are read back, e.g. 2023w52
    // plus 1 becomes 2024w01 because 2023 has 52 weeks.
    if ((result < 1) || (result > 52 && (result != 53 || TimeSugar.weeks(year) != 53))) {

      final WeekFields weekFields = WeekFields.of(DayOfWeek.MONDAY, 4);
      final java.time.LocalDate to = TimeSugar.DATE_IN_WEEK_1.withYear(year).//
          with(weekFields.weekOfWeekBasedYear(), week).//
          plus(amount, ChronoUnit.WEEKS);

      return of(to.get(WeekFields.ISO.weekBasedYear()), to.get(WeekFields.ISO.weekOfWeekBasedYear()));
    }

    return new WeekOfYear(year, result);
  }

  @NotNull
  public WeekOfYear minus(int amount) {
    return plus(-amount);
  }

  public int until(@NotNull WeekOfYear other) {
    Objects.requireNonNull(other);
    final WeekFields fields = WeekFields.of(DayOfWeek.MONDAY, 4);

    java.time.LocalDate startDate = TimeSugar.DATE_IN_WEEK_1.withYear(year).//
        with(fields.weekOfWeekBasedYear(), week).//
        with(fields.dayOfWeek(), DayOfWeek.MONDAY.getValue());

    java.time.LocalDate endDate = TimeSugar.DATE_IN_WEEK_1.withYear(other.year).//
        with(fields.weekOfWeekBasedYear(), other.week).//
        with(fields.dayOfWeek(), DayOfWeek.MONDAY.getValue());

    // Both sides are Mondays, so this counts whole weeks and is negative when other is earlier,
    // e.g. 2020w52 until 2021w01 is 2 because 2020 has 53 weeks.
    return (int) ChronoUnit.WEEKS.between(startDate, endDate);
  }

  @Override
  public int compareTo(@NotNull WeekOfYear other) {
    Objects.requireNonNull(other);

    // Orders by year and then by week, which agrees with equals.
    int cmp = Integer.compare(year, other.year);

    if (cmp != 0) return cmp;

    return Integer.compare(week, other.week);
  }

  @Override
  public String toString() {
    // The YYYYwWW shape matches the first form parsePacked tries.
    return year + "w" + TimeSugar.twoDigits(week);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if ((obj == null) || (getClass() != obj.getClass())) return false;

    WeekOfYear other = (WeekOfYear) obj;

    return (year == other.year) && (week == other.week);
  }

  @Override
  public int hashCode() {
    return Objects.hash(year, week);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @TransientFinalValueGenerator("year")
  private int computeYear() {
    // Integer division undoes the packing, e.g. 202407 / 100 = 2024.
    return packed / 100;
  }

  @TransientFinalValueGenerator("week")
  private int computeWeek() {
    // The remainder gives the week, e.g. 202407 % 100 = 7.
    return packed % 100;
  }
}
