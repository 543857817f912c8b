/*
 * Represents a point in time in UTC to the millisecond. The only stored state is a count of epoch
 * milliseconds; a date and a LocalTimeInMillis are derived from it and kept in transient fields.
 * Epoch seconds are derived from the stored milliseconds through TimeMachine.calcEpochSecond.
 * Construction, reading and writing work as in the second-precision type, and the string form adds
 * a dot and the milliseconds before "Z". plus, minus and until work on UTC ZonedDateTime values
 * carrying the milliseconds as nanoseconds. Ordering, equality and hashing use only the stored
 * milliseconds.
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
import com.calnolio.base.superjava.NoSuperJava;
import com.calnolio.base.time._internal.ParseSugar;
import com.calnolio.base.time._internal.TimeMachine;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class InstantInMillis extends BeamableParticle implements SweetComparable<InstantInMillis> {

  /**
   * Every constructor checks the new object against this descriptor, and beamId returns its id.
   */
  public static final BeamInfo<InstantInMillis> BEAM_INFO = BeamInfo.ofParticle(InstantInMillis.class, 779, 3133);
  /**
   * FIRST is Instant.FIRST's second times 1000, and LAST is Instant.LAST's second times 1000 plus
   * 999, so LAST includes every millisecond of that final second. Both go through the
   * range-checked constructor.
   */
  public static final InstantInMillis FIRST = new InstantInMillis(-6847804800000L);
  public static final InstantInMillis LAST = new InstantInMillis(253402300799999L);

  /**
   * The one field read by compareTo, equals and hashCode.
   */
  private final long epochMillisValue;

  private transient final @NotNull LocalDate localDate;

  private transient final @NotNull LocalTimeInMillis localTimeInMillis;

  public static @NotNull InstantInMillis now() {
    // toEpochMilli keeps milliseconds and drops any finer clock precision.
    return new InstantInMillis(java.time.Instant.now().toEpochMilli());
  }

  public static @NotNull InstantInMillis of(int year, int month, int day, int hour, int minute, int second, int millis) {
    // The milliseconds are checked here because toEpochSeconds only sees the fields down to the
    // second.
    if (millis < 0 || millis > 999) {
      throw new IllegalArgumentException("millis out of range, was " + millis);
    }
    // Seconds are scaled to milliseconds and the fraction is added: a time whose epoch second is
    // 100, with 250 millis, gives 100250.
    return new InstantInMillis(TimeSugar.toEpochSeconds(year, month, day, hour, minute, second) * 1000L + millis);
  }

  public static @NotNull InstantInMillis tryOf(int year,
                                               int month,
                                               int day,
                                               int hour,
                                               int minute,
                                               int second,
                                               int millis) throws CheckedIllegalArgumentException {
    return CheckedIllegalArgumentException.validate(() -> of(year, month, day, hour, minute, second, millis));
  }

  /**
   * Accepts raw epoch milliseconds; the range check is applied to the second they fall in.
   */
  public static @NotNull InstantInMillis of(long epochMillis) {
    return new InstantInMillis(epochMillis);
  }

  InstantInMillis(@NotNull LocalDate localDate, @NotNull LocalTimeInMillis localTimeInMillis) {
    this.localDate = localDate;
    this.localTimeInMillis = localTimeInMillis;
    // The 1000L multiplier keeps the arithmetic in long before the millis are added.
    this.epochMillisValue =
        TimeSugar.toEpochSeconds(localDate.year(), localDate.month(), localDate.day(), localTimeInMillis.hours(),
                                 localTimeInMillis.minutes(), localTimeInMillis.seconds()) * 1000L
        + localTimeInMillis.millis();
    BEAM_INFO.validate(this);
  }

  private InstantInMillis(long epochMillis) {
    this(epochMillis, true);
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  private InstantInMillis(long epochMillis, boolean beamPrivateConstructor) {
    // Converts to seconds first, so the same second-based limits as the second-precision type
    // apply.
    if (TimeSugar.isEpochSecondsInvalid(TimeMachine.calcEpochSecond(epochMillis))) {
      throw new IllegalArgumentException("epochMillis out of allowed range, was " + epochMillis);
    }

    this.epochMillisValue = epochMillis;
    this.localDate = computeDate();
    this.localTimeInMillis = computeTime();
  }

  InstantInMillis(BeamableParticleReader in) throws IOException {
    String str = in.readString();

    int indexOfT = str.indexOf('T');
    long epochSecond, daySecond, millis;

    if (indexOfT == -1) {
      // In this branch the integer is stored directly as epoch milliseconds, and everything else
      // is derived from it.
      this.epochMillisValue = ParseSugar.parseInteger(str);

      epochSecond = TimeMachine.calcEpochSecond(epochMillisValue);

      int yyyymmdd = TimeMachine.calcYYYYMMDD(TimeMachine.calcEpochDay(epochSecond));
      this.localDate = LocalDate.of(yyyymmdd / 10000, (yyyymmdd % 10000) / 100, yyyymmdd % 100);

      // The time of day is built from the millisecond of the day: for example, day second 3661
      // with 250 millis gives 3661250.
      daySecond = TimeMachine.calcDaySecond(epochSecond);
      millis = TimeMachine.calcAbsMilliSecond(epochMillisValue);

      this.localTimeInMillis = new LocalTimeInMillis(daySecond * 1000 + millis);
    } else {
      this.localDate = LocalDate.parse(str.substring(0, indexOfT));
      // The substring after 'T' still carries the trailing "Z" that toString appends.
      this.localTimeInMillis = LocalTimeInMillis.parse(str.substring(indexOfT + 1));

      // Rebuilds epoch milliseconds from the epoch day and the second of the day, then adds the
      // millis; the cast to int holds because a second of the day is below 86400.
      this.epochMillisValue = TimeMachine
          .calcEpochSecond(this.localDate.epochDay(), (int) this.localTimeInMillis.calcSecondOfDay()) * 1000L +
          this.localTimeInMillis.millis();
    }

    // Validation comes after both branches, once all final fields are set.
    in.validate(this, BEAM_INFO);
  }

  /**
   * Writes the toString form, which the reader's 'T' branch parses.
   */
  static void write(InstantInMillis timestamp, BeamableParticleWriter out) throws IOException {
    out.writeString(timestamp.toString());
  }

  public @NotNull LocalDate date() {
    return localDate;
  }

  public @NotNull LocalTimeInMillis timeInMillis() {
    return localTimeInMillis;
  }

  /**
   * Returns the number of seconds since the Unix epoch (= {@code 1970-01-01T00:00:00Z}), leap seconds are not taken
   * into account.
   *
   * @return the epoch second
   */
  public long epochSeconds() {
    // Derived on each call, not stored, so it always follows epochMillisValue.
    return TimeMachine.calcEpochSecond(epochMillisValue);
  }

  /**
   * Returns the number of milliseconds since the Unix epoch (= {@code 1970-01-01T00:00:00Z}), leap seconds are not
   * taken into account.
   *
   * @return the epoch millisecond
   */
  public long epochMillis() {
    return epochMillisValue;
  }

  public @NotNull InstantInMillis plus(@NotNull DurationInMillis durationInMillis) {
    Objects.requireNonNull(durationInMillis);
    // Milliseconds travel as nanoseconds (times 1000000); the duration is widened with 1000000L so
    // large totals do not overflow int. For example, 23:59:59.900 plus 250 ms gives 00:00:00.150
    // on the next day.
    ZonedDateTime zonedDateTime = ZonedDateTime.of(localDate.year(),
                                                   localDate.month(),
                                                   localDate.day(),
                                                   localTimeInMillis.hours(),
                                                   localTimeInMillis.minutes(),
                                                   localTimeInMillis.seconds(),
                                                   localTimeInMillis.millis() * 1000000,
                                                   ZoneOffset.UTC)
                                               .plusNanos(durationInMillis.total() * 1000000L);
    LocalDate newLocalDate = LocalDate.of(zonedDateTime.getYear(),
                                          zonedDateTime.getMonthValue(),
                                          zonedDateTime.getDayOfMonth());
    // Dividing nanos by 1000000 returns whole milliseconds exactly, because every input was a
    // whole number of milliseconds.
    LocalTimeInMillis newLocalTimeInMillis = LocalTimeInMillis.of(zonedDateTime.getHour(),
                                                                  zonedDateTime.getMinute(),
                                                                  zonedDateTime.getSecond(),
                                                                  zonedDateTime.getNano() / 1000000);

    return new InstantInMillis(newLocalDate, newLocalTimeInMillis);
  }

  public @NotNull InstantInMillis minus(@NotNull DurationInMillis durationInMillis) {
    Objects.requireNonNull(durationInMillis);
    // Mirror of plus using minusNanos, with the same millisecond-to-nanosecond scaling.
    ZonedDateTime zonedDateTime = ZonedDateTime.of(localDate.year(),
                                                   localDate.month(),
                                                   localDate.day(),
                                                   localTimeInMillis.hours(),
                                                   localTimeInMillis.minutes(),
                                                   localTimeInMillis.seconds(),
                                                   localTimeInMillis.millis() * 1000000,
                                                   ZoneOffset.UTC)
                                               .minusNanos(durationInMillis.total() * 1000000L);
    LocalDate newLocalDate = LocalDate.of(zonedDateTime.getYear(),
                                          zonedDateTime.getMonthValue(),
                                          zonedDateTime.getDayOfMonth());
    LocalTimeInMillis newLocalTimeInMillis = LocalTimeInMillis.of(zonedDateTime.getHour(),
                                                                  zonedDateTime.getMinute(),
                                                                  zonedDateTime.getSecond(),
                                                                  zonedDateTime.getNano() / 1000000);

    return new InstantInMillis(newLocalDate, newLocalTimeInMillis);
  }

  /**
   * Signed milliseconds from this instant to the argument: for example, 23:59:59.900 until
   * 00:00:00.150 on the next day gives 250, and swapping the two gives -250.
   */
  public @NotNull DurationInMillis until(@NotNull InstantInMillis instantInMillis) {
    Objects.requireNonNull(instantInMillis);
    ZonedDateTime thisZonedDateTime = ZonedDateTime.of(localDate.year(),
                                                       localDate.month(),
                                                       localDate.day(),
                                                       localTimeInMillis.hours(),
                                                       localTimeInMillis.minutes(),
                                                       localTimeInMillis.seconds(),
                                                       localTimeInMillis.millis() * 1000000,
                                                       ZoneOffset.UTC);
    ZonedDateTime instantZonedDateTime = ZonedDateTime.of(instantInMillis.localDate.year(),
                                                          instantInMillis.localDate.month(),
                                                          instantInMillis.localDate.day(),
                                                          instantInMillis.localTimeInMillis.hours(),
                                                          instantInMillis.localTimeInMillis.minutes(),
                                                          instantInMillis.localTimeInMillis.seconds(),
                                                          instantInMillis.localTimeInMillis.millis() * 1000000,
                                                          ZoneOffset.UTC);

    return DurationInMillis.of(ChronoUnit.MILLIS.between(thisZonedDateTime, instantZonedDateTime));
  }

  public @NotNull LocalDateTimeInMillis toLocalDateTimeInMillis() {
    // The fields, with millis scaled to nanoseconds, go to TimeSugar.toZonedDateTime, and the
    // result is built from that value's fields, so any shift applied there shows up in the result.
    ZonedDateTime zonedDateTime = TimeSugar.toZonedDateTime(localDate.year(),
                                                            localDate.month(),
                                                            localDate.day(),
                                                            localTimeInMillis.hours(),
                                                            localTimeInMillis.minutes(),
                                                            localTimeInMillis.seconds(),
                                                            localTimeInMillis.millis() * 1000000);
    return LocalDateTimeInMillis.of(zonedDateTime.getYear(),
                                    zonedDateTime.getMonthValue(),
                                    zonedDateTime.getDayOfMonth(),
                                    zonedDateTime.getHour(),
                                    zonedDateTime.getMinute(),
                                    zonedDateTime.getSecond(),
                                    zonedDateTime.getNano() / 1000000);
  }

  @Override
  public int compareTo(@NotNull InstantInMillis instantInMillis) {
    Objects.requireNonNull(instantInMillis);
    // Compares by stored milliseconds alone, consistent with equals.
    return Long.compare(epochMillisValue, instantInMillis.epochMillisValue);
  }

  @Override
  public @NotNull String toString() {
    // The year is a plain int; the other fields go through TimeSugar.twoDigits, and the millis go
    // through TimeSugar.threeDigits after a dot, before the closing "Z".
    return localDate.year() + "-" + TimeSugar.twoDigits(localDate.month()) + "-"
           + TimeSugar.twoDigits(localDate.day()) + "T"
           + TimeSugar.twoDigits(localTimeInMillis.hours()) + ":"
           + TimeSugar.twoDigits(localTimeInMillis.minutes()) + ":"
           + TimeSugar.twoDigits(localTimeInMillis.seconds()) + "."
           + TimeSugar.threeDigits(localTimeInMillis.millis()) + "Z";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    InstantInMillis instantInMillis = (InstantInMillis) o;
    // Equality rests on epochMillisValue alone, since the transient fields are derived from it.
    return epochMillisValue == instantInMillis.epochMillisValue;
  }

  @Override
  public int hashCode() {
    return Objects.hash(epochMillisValue);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @TransientFinalValueGenerator("date")
  private @NotNull LocalDate computeDate() {
    // Reads epochMillisValue, which must already be set; the conversion to a date-time is left to
    // TimeSugar.toZonedDateTime.
    ZonedDateTime zonedDateTime = TimeSugar.toZonedDateTime(epochMillisValue);
    return LocalDate.of(zonedDateTime.getYear(),
                        zonedDateTime.getMonthValue(),
                        zonedDateTime.getDayOfMonth());
  }

  @TransientFinalValueGenerator("time")
  private @NotNull LocalTimeInMillis computeTime() {
    ZonedDateTime zonedDateTime = TimeSugar.toZonedDateTime(epochMillisValue);
    // Same conversion as computeDate; nanoseconds divided by 1000000 give the millisecond field.
    return LocalTimeInMillis.of(zonedDateTime.getHour(),
                                zonedDateTime.getMinute(),
                                zonedDateTime.getSecond(),
                                zonedDateTime.getNano() / 1000000);
  }
}
