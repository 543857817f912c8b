package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.sugar.SweetComparable;
import com.calnolio.base.time._internal.ParseSugar;
import com.calnolio.base.time._internal.TimeMachine;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * An local InstantInMillis, timekeeping, that contains an date and a local time (map every day to 24
 * hours) without a time zone deeper than one day.
 *
 * <p>The time is stored with a resolution down to millisecond (3 digits after comma). The date part
 * can be interpreted as LocalDate. It follows the Gregorian calendar system.
 *
 * <ul>
 *   <li>Does not represent an instant on the time-line
 *   <li>is not a time-zone or offset
 *   <li>is immutable
 *   <li>in natural order: sorted by date, with time as tiebreaker
 *   <li>provide equality-comparison based on the object content
 *   <li>will perform date arithmetic
 *   <li>Scotty encoding: serialized human readable as an string in the format yyyy-MM-dd'T'HH:mm:ss.SSS
 * </ul>
 *
 * <p>Keep in mind that there is no daytime saving (DST), therefor all calculations and formats
 * are only presented in the context of a LocalDate. For conversions to InstantInMillis, some time handling considerations have to be taken.
 *
 * <p>Counter part of a java.time.LocalDateTime, differs by providing a time only till millis.
 */
@SuppressWarnings("ImplicitSubclassInspection")
public final class LocalDateTimeInMillis
    extends BeamableParticle
    implements SweetComparable<LocalDateTimeInMillis> {

  public static final BeamInfo<LocalDateTimeInMillis> BEAM_INFO =
      BeamInfo.ofParticle(LocalDateTimeInMillis.class, 779, 5928);

  @SuppressWarnings("NullableProblems")
  public static final LocalDateTimeInMillis FIRST = LocalDateTimeInMillis.of(LocalDate.FIRST, LocalTimeInMillis.FIRST);

  @SuppressWarnings("NullableProblems")
  public static final LocalDateTimeInMillis LAST = LocalDateTimeInMillis.of(LocalDate.LAST, LocalTimeInMillis.LAST);

  /**
   * Factory method returning a LocalDateTimeInMillis containing the current date and time from the {@linkplain
   * java.time.Clock#systemDefaultZone() system default time zone}.
   */
  public static LocalDateTimeInMillis now() {
    // Reads the clock in the system default zone. Nanoseconds are truncated to milliseconds, for
    // example 123_456_789 ns becomes 123 ms.
    final java.time.LocalDateTime aNow = java.time.LocalDateTime.now();
    final LocalDate date =
        LocalDate.of(aNow.getYear(), aNow.getMonthValue(), aNow.getDayOfMonth());
    final LocalTimeInMillis time =
        LocalTimeInMillis.of(
                aNow.getHour(),
                aNow.getMinute(),
                aNow.getSecond(),
                aNow.getNano() / 1_000_000);

    return new LocalDateTimeInMillis(date, time);
  }

  public static LocalDateTimeInMillis of(
      int year, int month, int day, int hour, int minute, int second, int milliSecond) {
    return LocalDateTimeInMillis.of(
        LocalDate.of(year, month, day), LocalTimeInMillis.of(hour, minute, second, milliSecond));
  }

  public static LocalDateTimeInMillis of(
      @NotNull final LocalDate date, @NotNull final LocalTimeInMillis aTime) {
    return new LocalDateTimeInMillis(date, aTime);
  }

  /**
   * the date part of DateTimeInMillis, use {@code date()} for local immutable copy, use {@code previous},
   * {@code next} or {@code plus(int)} to create a new date with offset the current date
   */
  @NotNull private final LocalDate date;
  /**
   * the time part of the day, use {@code timeInMills()} for local immutable copy
   */
  @NotNull private final LocalTimeInMillis time;

  private LocalDateTimeInMillis(LocalDate date, LocalTimeInMillis aTime) {
    this.date = Objects.requireNonNull(date, "date is null");
    this.time = Objects.requireNonNull(aTime, "timeInMillis is null");

    // must be last
    BEAM_INFO.validate(this);
  }

  @SuppressWarnings("unused")
  LocalDateTimeInMillis(final BeamableParticleReader reader) throws IOException {
    String datetimeStr = reader.readString();
    // Two encodings are accepted. Without a 'T' the string is an integer decoded through
    // TimeMachine; otherwise it is the toString form. write only produces the latter.
    int indexT = datetimeStr.indexOf('T');
    if(indexT == -1) {
      final long beamed = ParseSugar.parseInteger(datetimeStr);
      final long epochSecond = TimeMachine.calcEpochSecond(beamed);
      final int epochDay = TimeMachine.calcEpochDay(epochSecond);
      final int dateInt = TimeMachine.calcYYYYMMDD(epochDay);
      // dateInt is packed as year * 10000 + month * 100 + day.
      this.date = LocalDate.of(dateInt/10000, (dateInt%10000)/100, dateInt%100);
      final long secInDay = TimeMachine.calcDaySecond(epochSecond);
      final long absMilli = TimeMachine.calcAbsMilliSecond(beamed);
      // Millisecond of the day, for example 3661 s and 5 ms give 3_661_005.
      this.time = new LocalTimeInMillis(secInDay * 1000 + absMilli);
    }
    else {
      // Splits at the first 'T': the date comes before it and the time after it.
      String dateStr = datetimeStr.substring(0, indexT);
      String timeStr = datetimeStr.substring(indexT+1);
      this.date = LocalDate.parse(dateStr);
      this.time = LocalTimeInMillis.parse(timeStr);
    }
    // must be last
    reader.validate(this, BEAM_INFO);
  }

  static void write(LocalDateTimeInMillis value, BeamableParticleWriter writer) throws IOException {
    // Writes the 'T' form that the reading constructor parses back.
    writer.writeString(value.toString());
  }

  /**
   * @return the immutable date part of this DateTime instance
   */
  @NotNull
  public LocalDate date() {
    return date;
  }

  /**
   * @return the immutable time part of this DateTime instance
   */
  @NotNull
  public LocalTimeInMillis timeInMills() {
    return time;
  }

  /**
   * Adds the specified number of hours, minutes, seconds and milliseconds to this time, returning a
   * new time. This time is immutable and unaffected by this method call.
   *
   * @param duration the duration to add, to reduce use a negative duration
   * @return a based on the value of this time with the duration added
   */
  @NotNull
  public LocalDateTimeInMillis plus(@NotNull final DurationInMillis duration) {
    Objects.requireNonNull(duration);
    try {
      // Milliseconds are scaled to nanoseconds for java.time. Converting back truncates to
      // milliseconds, which loses nothing because the input is whole milliseconds. Day and month
      // rollover are handled by java.time with no zone involved.
      final java.time.LocalDateTime plus1 =
          java.time.LocalDateTime.of(
                  date.year(),
                  date.month(),
                  date.day(),
                  time.hours(),
                  time.minutes(),
                  time.seconds(),
                  time.millis() * 1_000_000)
              .plusNanos(duration.total() * 1_000_000L);

      return new LocalDateTimeInMillis(
          LocalDate.of(plus1.getYear(), plus1.getMonthValue(), plus1.getDayOfMonth()),
          LocalTimeInMillis.of(plus1.getHour(), plus1.getMinute(), plus1.getSecond(), plus1.getNano()/1_000_000));

    } catch (DateTimeException e) {
      // rewrite exception type
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Subtracts the specified number of hours, minutes, seconds and milliseconds from this time,
   * returning a new time. This time is immutable and unaffected by this method call.
   *
   * @param duration the duration to subtract
   * @return a based on the value of this time with the duration subtracted
   */
  @NotNull
  public LocalDateTimeInMillis minus(@NotNull final DurationInMillis duration) {
    Objects.requireNonNull(duration);
    try {
      // Mirrors plus, including rollover and the exception rewrite.
      final java.time.LocalDateTime minus1 =
          java.time.LocalDateTime.of(
                  date.year(),
                  date.month(),
                  date.day(),
                  time.hours(),
                  time.minutes(),
                  time.seconds(),
                  time.millis() * 1_000_000)
              .minusNanos(duration.total() * 1_000_000L);
      return new LocalDateTimeInMillis(
          LocalDate.of(minus1.getYear(), minus1.getMonthValue(), minus1.getDayOfMonth()),
          LocalTimeInMillis.of(minus1.getHour(), minus1.getMinute(), minus1.getSecond(), minus1.getNano()/1_000_000));
    } catch (DateTimeException e) {
      // rewrite exception type
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Calculates the number of millis until the given {@code other} date-time.
   *
   * @param other the target date to calc the duration
   * @return the number of millis between these two date-times
   */
  @NotNull
  public DurationInMillis until(@NotNull LocalDateTimeInMillis other) {
    Objects.requireNonNull(other);

    final java.time.LocalDateTime dateTime1 =
        java.time.LocalDateTime.of(
            date.year(),
            date.month(),
            date.day(),
            time.hours(),
            time.minutes(),
            time.seconds(),
            time.millis() * 1_000_000);
    final java.time.LocalDateTime dateTime2 =
        java.time.LocalDateTime.of(
            other.date().year(),
            other.date().month(),
            other.date().day(),
            other.timeInMills().hours(),
            other.timeInMills().minutes(),
            other.timeInMills().seconds(),
            other.timeInMills().millis() * 1_000_000);
    // The result is positive when other is later. With no zone, every day counts as exactly 24
    // hours.
    return DurationInMillis.of(ChronoUnit.MILLIS.between(dateTime1, dateTime2));
  }

  @NotNull
  public InstantInMillis toInstantInMillis() {
    // Interprets this value in the JVM default time zone at call time, so the resulting instant
    // depends on that setting. In a gap java.time shifts forward; in an overlap it takes the
    // earlier offset.
    final ZonedDateTime zoned =
        ZonedDateTime.of(
                date.year(),
                date.month(),
                date.day(),
                time.hours(),
                time.minutes(),
                time.seconds(),
                time.millis() * 1_000_000,
                TimeZone.getDefault().toZoneId())
            .withZoneSameInstant(ZoneOffset.UTC);

    return new InstantInMillis(
        LocalDate.of(zoned.getYear(), zoned.getMonthValue(), zoned.getDayOfMonth()),
        LocalTimeInMillis.of(
            zoned.getHour(),
            zoned.getMinute(),
            zoned.getSecond(),
            zoned.getNano()/1_000_000));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int compareTo(@NotNull final LocalDateTimeInMillis o) {
    Objects.requireNonNull(o);

    int compDate = this.date.compareTo(o.date);
    // Date first, time only as a tiebreaker, which agrees with equals.
    return (compDate == 0) ? this.time.compareTo(o.time) : compDate;
  }

  /** Output format is "yyyy-MM-dd'T'HH:mm:ss.SSS", date and time will be delimited by 'T'. */
  @Override
  public String toString() {
    // format as "yyyy-MM-dd'T'HH:mm:ss.SSS"
    return date().toString() + 'T' + timeInMills().toString();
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

    LocalDateTimeInMillis that = (LocalDateTimeInMillis) o;

    if (!date.equals(that.date)) {
      return false;
    }
    return time.equals(that.time);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return Objects.hash(date, time);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }
}
