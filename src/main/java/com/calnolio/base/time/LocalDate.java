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
import com.calnolio.base.time._internal.TimeMachine;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A date without time.
 *
 * <p>A datetime consist of a year, a month, and a calendar day.
 *
 * <ul>
 *   <li>Does not have a time-zone.
 *   <li>Immutable
 *   <li>In natural order: sorted by calendar date
 *   <li>Can be compared and tested for equality.
 *   <li>Can perform date arithmetic.
 *   <li>Scotty encoding: packed ("year month day") into an int,
 *   read human readable as an string in the format YYYY-MM-DD
 * </ul>
 *
 * <p>Keep in mind that there is no daytime saving (DST), therefor all calculations and formats
 * are only presented in the context of a LocalDate. For conversions to InstantInMillis, some time handling considerations have to be taken.
 */
@SuppressWarnings("ImplicitSubclassInspection")
public final class LocalDate
    extends BeamableParticle
    implements SweetComparable<LocalDate> {

  public static final BeamInfo<LocalDate> BEAM_INFO =
      BeamInfo.ofParticle(LocalDate.class, 779, 3131)
          .check(date -> {
            if (Year.isValid(date.year)) {
               if(CalendarMonth.isValid(date.month)) {
                 if (date.day > 0 && date.day <= TimeSugar.getLastDayOfMonth(date.year, date.month)) {
                   return null;
                 }
               }
            }
            return "date is not with in the permitted range, was " + date.toString();
          })
          .build();

  @SuppressWarnings("NullableProblems")
  public static final LocalDate FIRST = LocalDate.of(1753, 1, 1);

  @SuppressWarnings("NullableProblems")
  public static final LocalDate LAST = LocalDate.of(9999, 12, 31);

  /**
   * Returns today's date in the {@linkplain java.util.TimeZone#getDefault() default timezone}.
   *
   * @return today's date
   */
  public static LocalDate now() {
    final java.time.LocalDate today = java.time.LocalDate.now();
    return new LocalDate(today.getYear(), today.getMonthValue(), today.getDayOfMonth());
  }

  /**
   * Calculates the date from the given year, month of year and day of month.
   *
   * @param year the year in the range 1753 - 9999
   * @param month the month of year
   * @param dayOfMonth the day of month
   * @return the date calculated from the given values
   */
  public static LocalDate of(int year, int month, int dayOfMonth) {
    if(year < 1753 || year > 9999) {
      throw new IllegalArgumentException("Invalid year, was " + year);
    }
    if(month < 1 || month > 12) {
      throw new IllegalArgumentException("Invalid month, was " + month);
    }

    int lastDayOfMonth = TimeSugar.getLastDayOfMonth(year, month);
    if(dayOfMonth > lastDayOfMonth) {
      if(dayOfMonth != 29) {
        throw new IllegalArgumentException("Invalid day: was " + dayOfMonth);
      }
      throw new IllegalArgumentException(
          "not a leap year: year="+ year +", month=" + month + ", day=" + dayOfMonth);
    }
    if(dayOfMonth < 1) {
      throw new IllegalArgumentException("Invalid day: was " + dayOfMonth);
    }

    return new LocalDate(year, month, dayOfMonth);
  }

  public static LocalDate tryOf(int year, int month, int day)
      throws CheckedIllegalArgumentException {
    return CheckedIllegalArgumentException.validate(() -> of(year, month, day));
  }

  /**
   * the internal date representation in form of "year month-day", no separator is used. The
   * order lets "1753-10-1" be greater than "1753-9-1" and supports numerical natural order.
   */
  private final int yyyymmdd;

  private final transient int year;

  private final transient int month;

  private final transient int day;

  private LocalDate(int year, int month, int dayOfMonth) {
    yyyymmdd = year * 10000 + month * 100 + dayOfMonth;
    this.year = year;
    this.month = month;
    this.day = dayOfMonth;

    // must be last
    BEAM_INFO.validate(this);
  }

  @SuppressWarnings("unused")
  LocalDate(final BeamableParticleReader reader) throws IOException {
    this.yyyymmdd = parsePacked(reader.readString());
    this.year = computeYear();
    this.month = computeMonth();
    this.day = computeDay();
    // must be last
    reader.validate(this, BEAM_INFO);
  }

  static void write(LocalDate value, BeamableParticleWriter writer) throws IOException {
    writer.writeInt(value.yyyymmdd);
  }

  /**
   * Parses the format "YYYY-MM-DD"
   */
  static LocalDate parse(String dateStr) throws IOException {
    int yyyymmdd = parsePacked(dateStr);
    return of((yyyymmdd / 10_000), (yyyymmdd % 10_000) / 100, (yyyymmdd % 100));
  }

  /**
   * Parses dateString and converts it to the internal representation. If dateStr contain an epoch or only
   * a date part, the string is converted to a LocalDate by ignoring the time part and the zone identifier.
   * <pre class="code">
   * valid dataStr represents the minimum resolution which is an ISO dates YYYY-MM-DD
   * <ul>
   *   <li>Allowed characters: '1234567890-+'.
   *   <li>Allowed formats:  [-/+][YYYY-MM-DD] or [-/+][epoch seconds].
   * </ul>
   *
   * @param dateStr format "YYYY-MM-DD"
   * @return the packed "(int)(yyyymmdd)"
   * @throws IOException - if input format does not correspond to the description above
   */
  private static int parsePacked(String dateStr) throws IOException {

    int year;
    int month;
    int day;

    int offset = 0;
    boolean isNegative = ParseSugar.isMinus(dateStr, offset);
    if (isNegative) {
      offset++;
    }

    // Reading year, month and day
    if (ParseSugar.isChar(dateStr, '-', 4 + offset)) {
      ParseSugar.ensureLengthOrSeparator(dateStr, 10 + offset, 'T');
      ParseSugar.ensureChar(dateStr, 7 + offset, '-');
      year = ParseSugar.parseNNNN(dateStr, offset);
      month = ParseSugar.parseNN(dateStr, 5 + offset);
      day = ParseSugar.parseNN(dateStr, 8 + offset);
      return (isNegative ? -1 : 1) * (year * 10_000 + month * 100 + day);

    } else { // read long epoch seconds
      long epochSecond = ParseSugar.parseInteger(dateStr);
      if (Math.abs(epochSecond) < 100_000_000) {
        // up to 8 digits are interpreted as a YYYYMMDD date rather than seconds since 1970
        year = (int) epochSecond / 10_000;
        month = (int) epochSecond % 10_000 / 100;
        day = (int) epochSecond % 100;
      } else {
        // epochSecond interpret as second since UNIX-epoch (1970-01-01)
        final int epochDay =
            TimeMachine.calcEpochDay(TimeMachine.calcEpochSecond(epochSecond));
        final int yyyymmdd = TimeMachine.calcYYYYMMDD(epochDay);
        year = yyyymmdd / 10_000;
        month = (yyyymmdd) % 10_000 / 100;
        day = (yyyymmdd) % 100;
      }
      return year * 10_000 + month * 100 + day;
    }
  }

  public int year() {
    return year;
  }

  public int month() {
    return month;
  }

  @NotNull
  public CalendarMonth calendarMonth(){
    return CalendarMonth.of(month);
  }

  public int day() {
    return day;
  }

  /**
   * @return the epochDay, number days since UNIX-epoch 1970-01-01
   */
  public int epochDay() {
    return (int) java.time.LocalDate.of(year, month, day).toEpochDay();
  }

  /**
   * NOTE: the same as time.LocalDate.getDayOfWeek
   *
   * @return calculates the day of week (1 - 7) for this date
   */
  @NotNull
  public WeekDay weekDay() {
    return WeekDay.of(
        /* 1970-01-01 is a Thursday (1970-W01-4) */
        Math.floorMod(epochDay() + 3, 7) + 1);
  }

  @NotNull
  public MonthOfYear monthOfYear(){
    return MonthOfYear.of(year,month);
  }

  @NotNull
  public WeekOfYear weekOfYear(){
    return WeekOfYear.fromLocalDate(this);
  }

  @NotNull
  public DayOfMonth dayOfMonth(){
    return DayOfMonth.of(month,day);
  }

  /** @return the day before this date. */
  @NotNull
  public LocalDate previous() {
    return plus(-1);
  }

  /** @return the day after this date. */
  @NotNull
  public LocalDate next() {
    return plus(1);
  }

  /**
   * Calculates the date that reaches the date after moving `days` to the future (`days` > 0) or the past (`days` <
   * 0). The day may move either side of an month or a year.
   *
   * @param days the count of days to move from the current date. It can be negative to calculate
   *     dates for days before the current.
   * @return a new date with the value calculated by moving from this date by {@code days}
   * @throws IllegalArgumentException if the day is out of the range of the type
   */
  @NotNull
  public LocalDate plus(int days) {
    if (days == 0) {
      return this;
    }
    long dayOfMonth = day + days;
    if (dayOfMonth > 0) {
      if (dayOfMonth <= 28) {
        return new LocalDate(year, month, (int) dayOfMonth);
      } else if (dayOfMonth <= 59) {
        long lastDayOfMonth = TimeSugar.getLastDayOfMonth(year, month);
        if (dayOfMonth <= lastDayOfMonth) {
          // within CurMonth
          return new LocalDate(year, month, (int) dayOfMonth);
        } else if (month < 12) {
          // give dayOfMonth to next month
          return new LocalDate(year, month + 1, (int) (dayOfMonth - lastDayOfMonth));
        } else {
          // give dayOfMonth to next year January
          return LocalDate.of(year + 1, 1, (int) (dayOfMonth - lastDayOfMonth));
        }
      }
    }
    // Fall back to the epoch day calculation for all other cases
    final long epochDay = Math.addExact(epochDay(), days);

    java.time.LocalDate newDate;
    try {
      newDate = java.time.LocalDate.ofEpochDay(epochDay);
    } catch (DateTimeException e) {
      // rewrite exception type
      throw new IllegalArgumentException(e);
    }

    return LocalDate.of(newDate.getYear(), newDate.getMonthValue(), newDate.getDayOfMonth());
  }

  /**
   * Calculates the date that reaches the date if `days` moved to the past to the date this.
   * The day may move either side of an month or a year.
   *
   * @param days the count of days moved to the past. It can be negative to calculate dates for days
   *     after the current.
   * @return a new date with the value calculated by moving from this date by {@code days}
   * @throws IllegalArgumentException if the day is out of the range of the type
   */
  @NotNull
  public LocalDate minus(int days) {
    return plus(-days);
  }

  /**
   * Calculates the date that goes to the future (`other` > this) or the past (other < this) to
   * reach `other` date. The day may move either side of an month or a year.
   *
   * @param other the moved to date
   * @return the number of days moved to this to date `other`
   */
  public int until(@NotNull LocalDate other) {
    Objects.requireNonNull(other);

    final java.time.LocalDate thisDate = java.time.LocalDate.of(year, month, day);
    final java.time.LocalDate otherDate =
        java.time.LocalDate.of(other.year, other.month, other.day);
    return (int) ChronoUnit.DAYS.between(thisDate, otherDate);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int compareTo(@NotNull final LocalDate o) {
    Objects.requireNonNull(o);
    // date value test
    return Integer.compare(this.yyyymmdd, o.yyyymmdd);
  }

  /**
   * Output format is "YYYY-MM-DD"
   */
  @SuppressWarnings("MagicNumber")
  @Override
  public String toString() {
    // format as "yyyy-MM-dd"
    return year
        + "-"
        + TimeSugar.twoDigits(month)
        + "-"
        + TimeSugar.twoDigits(day);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LocalDate that = (LocalDate) o;
    return yyyymmdd == that.yyyymmdd;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return Objects.hash(yyyymmdd);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @TransientFinalValueGenerator("year")
  private int computeYear() {
      return yyyymmdd / 10000;
  }

  @TransientFinalValueGenerator("month")
  private int computeMonth() {
    return (yyyymmdd % 10000) / 100;
  }

  @TransientFinalValueGenerator("day")
  private int computeDay() {
    return yyyymmdd % 100;
  }
}
