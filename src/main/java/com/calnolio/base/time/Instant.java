/*
 * Represents a point in time in UTC to the whole second. The only stored state is a count of epoch
 * seconds; a date and a time of day are derived from it and kept in transient fields. Instances
 * come from now(), from of/tryOf with calendar fields, from the package-private date-and-time
 * constructor, or from the reader constructor, which accepts a bare integer or a "date T time"
 * string. write emits toString, which the reader's 'T' branch reads back. plus, minus and until go
 * through java.time ZonedDateTime in UTC. Ordering, equality and hashing use only the epoch
 * second.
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

public final class Instant extends BeamableParticle implements SweetComparable<Instant> {

  /**
   * Every constructor checks the new object against this descriptor once all fields are set, and
   * beamId returns its id.
   */
  public static final BeamInfo<Instant> BEAM_INFO = BeamInfo.ofParticle(Instant.class, 779, 5930);
  /**
   * Both bounds go through the range-checked epoch-second constructor, so a bound that failed the
   * check would make class initialisation throw.
   */
  public static final Instant FIRST = new Instant(-6847804800L);
  public static final Instant LAST = new Instant(253402300799L);

  /**
   * The one field read by compareTo, equals and hashCode; localDate and localTime always describe
   * this same second in UTC.
   */
  private final long epochSecond;

  /**
   * Transient, so it is not part of the stored state; computeDate is marked as its generator and
   * rebuilds it from epochSecond.
   */
  private transient final @NotNull LocalDate localDate;

  private transient final @NotNull LocalTime localTime;

  /**
   * getEpochSecond drops the clock's fraction of a second, so two calls within the same second
   * give equal instants.
   */
  public static @NotNull Instant now() {
    return new Instant(java.time.Instant.now().getEpochSecond());
  }

  /**
   * The calendar fields are turned into epoch seconds first, and the result then goes through the
   * range-checked private constructor.
   */
  public static @NotNull Instant of(int year, int month, int day, int hour, int minute, int second) {
    return new Instant(TimeSugar.toEpochSeconds(year, month, day, hour, minute, second));
  }

  public static @NotNull Instant tryOf(int year, int month, int day, int hour, int minute,
                                       int second) throws CheckedIllegalArgumentException {
    // Runs the same path as of inside CheckedIllegalArgumentException.validate, so callers get a
    // method declared with the checked exception.
    return CheckedIllegalArgumentException.validate(() -> of(year, month, day, hour, minute, second));
  }

  /**
   * Takes date and time as given and derives epochSecond from them; plus and minus build their
   * results here.
   */
  Instant(@NotNull LocalDate localDate, @NotNull LocalTime localTime) {
    this.localDate = localDate;
    this.localTime = localTime;
    this.epochSecond = TimeSugar.toEpochSeconds(localDate.year(),
                                                localDate.month(),
                                                localDate.day(),
                                                localTime.hours(),
                                                localTime.minutes(),
                                                localTime.seconds());
    // Runs last so the check sees all three final fields assigned.
    BEAM_INFO.validate(this);
  }

  /**
   * Delegates the range check and field setup to the two-argument constructor, then validates once
   * on this path.
   */
  private Instant(long epochSeconds) {
    this(epochSeconds, true);
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  private Instant(long epochSeconds, boolean beamPrivateConstructor) {
    // Rejecting before any assignment means the date and time are never computed from an
    // out-of-range second.
    if (TimeSugar.isEpochSecondsInvalid(epochSeconds)) {
      throw new IllegalArgumentException("epochSeconds out of allowed range, was " + epochSeconds);
    }

    this.epochSecond = epochSeconds;
    // computeDate and computeTime read epochSecond, so it must be assigned before these two calls.
    this.localDate = computeDate();
    this.localTime = computeTime();
  }

  Instant(BeamableParticleReader in) throws IOException {
    String str = in.readString();

    // The input's form is picked by whether it contains a 'T' at all; the first 'T' splits date
    // from time.
    int indexOfT = str.indexOf('T');

    if (indexOfT == -1) {
      // The parsed integer goes through TimeMachine.calcEpochSecond before use, and date and time
      // are then derived from that result. The date comes back packed as yyyymmdd: dividing by
      // 10000 gives the year, the middle two digits give the month and the last two give the day.
      this.epochSecond = TimeMachine.calcEpochSecond(ParseSugar.parseInteger(str));
      int yyyymmdd = TimeMachine.calcYYYYMMDD(TimeMachine.calcEpochDay(epochSecond));
      this.localDate = LocalDate.of(yyyymmdd / 10000, (yyyymmdd % 10000) / 100, yyyymmdd % 100);
      this.localTime = new LocalTime(TimeMachine.calcDaySecond(epochSecond));
    } else {
      this.localDate = LocalDate.parse(str.substring(0, indexOfT));
      // The substring after 'T' still carries the trailing "Z" that toString appends, so
      // LocalTime.parse receives it too.
      this.localTime = LocalTime.parse(str.substring(indexOfT + 1));
      this.epochSecond = TimeSugar.toEpochSeconds(localDate.year(),
                                                  localDate.month(),
                                                  localDate.day(),
                                                  localTime.hours(),
                                                  localTime.minutes(),
                                                  localTime.seconds());
    }

    // Validation comes after both branches, once all final fields are set.
    in.validate(this, BEAM_INFO);
  }

  static void write(Instant timestamp, BeamableParticleWriter out) throws IOException {
    out.writeString(timestamp.toString());
  }

  public @NotNull LocalDate date() {
    return localDate;
  }

  public @NotNull LocalTime time() {
    return localTime;
  }

  /**
   * Returns the number of seconds since the Unix epoch (= {@code 1970-01-01T00:00:00Z}), leap seconds are not taken
   * into account.
   *
   * @return the epoch second
   */
  public long epochSeconds() {
    return epochSecond;
  }

  /**
   * Returns the number of milliseconds since the Unix epoch (= {@code 1970-01-01T00:00:00Z}), leap seconds are not
   * taken into account.
   *
   * @return the epoch millisecond
   */
  public long epochMillis() {
    // Only whole seconds are stored, so the last three digits are always zero: 5 seconds gives
    // 5000.
    return epochSecond * 1000L;
  }

  /**
   * Rebuilds this instant as a UTC ZonedDateTime with zero nanoseconds, adds duration.total()
   * seconds and copies the result's fields into a new Instant. For example, 23:59:30 plus 45
   * seconds gives 00:00:15 on the next day, and java.time handles month and year rollover.
   */
  public @NotNull Instant plus(@NotNull Duration duration) {
    Objects.requireNonNull(duration);
    ZonedDateTime zonedDateTime = ZonedDateTime.of(localDate.year(),
                                                   localDate.month(),
                                                   localDate.day(),
                                                   localTime.hours(),
                                                   localTime.minutes(),
                                                   localTime.seconds(),
                                                   0,
                                                   ZoneOffset.UTC)
                                               .plusSeconds(duration.total());
    LocalDate newLocalDate = LocalDate.of(zonedDateTime.getYear(),
                                          zonedDateTime.getMonthValue(),
                                          zonedDateTime.getDayOfMonth());
    LocalTime newLocalTime = LocalTime.of(zonedDateTime.getHour(),
                                          zonedDateTime.getMinute(),
                                          zonedDateTime.getSecond());

    return new Instant(newLocalDate, newLocalTime);
  }

  /**
   * Mirror of plus using minusSeconds; a negative total moves forward instead.
   */
  public @NotNull Instant minus(@NotNull Duration duration) {
    Objects.requireNonNull(duration);
    ZonedDateTime zonedDateTime = ZonedDateTime.of(localDate.year(),
                                                   localDate.month(),
                                                   localDate.day(),
                                                   localTime.hours(),
                                                   localTime.minutes(),
                                                   localTime.seconds(),
                                                   0,
                                                   ZoneOffset.UTC)
                                               .minusSeconds(duration.total());
    LocalDate newLocalDate = LocalDate.of(zonedDateTime.getYear(),
                                          zonedDateTime.getMonthValue(),
                                          zonedDateTime.getDayOfMonth());
    LocalTime newLocalTime = LocalTime.of(zonedDateTime.getHour(),
                                          zonedDateTime.getMinute(),
                                          zonedDateTime.getSecond());

    return new Instant(newLocalDate, newLocalTime);
  }

  /**
   * Returns the signed number of seconds from this instant to the argument, negative when the
   * argument is earlier. For example, 10:00:00 until 09:59:00 gives -60.
   */
  public @NotNull Duration until(@NotNull Instant instant) {
    Objects.requireNonNull(instant);
    ZonedDateTime thisZonedDateTime = ZonedDateTime.of(localDate.year(),
                                                       localDate.month(),
                                                       localDate.day(),
                                                       localTime.hours(),
                                                       localTime.minutes(),
                                                       localTime.seconds(),
                                                       0,
                                                       ZoneOffset.UTC);
    ZonedDateTime instantZonedDateTime = ZonedDateTime.of(instant.localDate.year(),
                                                          instant.localDate.month(),
                                                          instant.localDate.day(),
                                                          instant.localTime.hours(),
                                                          instant.localTime.minutes(),
                                                          instant.localTime.seconds(),
                                                          0,
                                                          ZoneOffset.UTC);

    return Duration.of(ChronoUnit.SECONDS.between(thisZonedDateTime, instantZonedDateTime));
  }

  /**
   * The fields go to TimeSugar.toZonedDateTime with zero nanoseconds, and the LocalDateTime is
   * built from that result's fields, not from this instant's, so any shift applied there shows up
   * in the result.
   */
  public @NotNull LocalDateTime toLocalDateTime() {
    ZonedDateTime zonedDateTime = TimeSugar.toZonedDateTime(localDate.year(),
                                                            localDate.month(),
                                                            localDate.day(),
                                                            localTime.hours(),
                                                            localTime.minutes(),
                                                            localTime.seconds(),
                                                            0);
    LocalDate newLocalDate = LocalDate.of(zonedDateTime.getYear(),
                                          zonedDateTime.getMonthValue(),
                                          zonedDateTime.getDayOfMonth());
    LocalTime newLocalTime = LocalTime.of(zonedDateTime.getHour(),
                                          zonedDateTime.getMinute(),
                                          zonedDateTime.getSecond());

    return LocalDateTime.of(newLocalDate, newLocalTime);
  }

  @Override
  public int compareTo(@NotNull Instant instant) {
    Objects.requireNonNull(instant);
    // Compares by epoch second alone, consistent with equals.
    return Long.compare(epochSecond, instant.epochSecond);
  }

  @Override
  public @NotNull String toString() {
    // The year is printed as a plain int, while month, day, hours, minutes and seconds go through
    // TimeSugar.twoDigits; the string ends in "Z".
    return localDate.year() + "-" + TimeSugar.twoDigits(localDate.month()) + "-"
           + TimeSugar.twoDigits(localDate.day()) + "T"
           + TimeSugar.twoDigits(localTime.hours()) + ":" + TimeSugar.twoDigits(localTime.minutes()) + ":"
           + TimeSugar.twoDigits(localTime.seconds()) + "Z";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    Instant instant = (Instant) o;
    // Equality rests on epochSecond alone, since the transient fields are derived from it.
    return epochSecond == instant.epochSecond;
  }

  @Override
  public int hashCode() {
    return Objects.hash(epochSecond);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @TransientFinalValueGenerator("date")
  private @NotNull LocalDate computeDate() {
    // Reads epochSecond, which must already be set, and takes the calendar date at UTC.
    ZonedDateTime zonedDateTime = java.time.Instant.ofEpochSecond(epochSecond).atZone(ZoneOffset.UTC);
    return LocalDate.of(zonedDateTime.getYear(),
                        zonedDateTime.getMonthValue(),
                        zonedDateTime.getDayOfMonth());
  }

  @TransientFinalValueGenerator("time")
  private @NotNull LocalTime computeTime() {
    // Same conversion as computeDate, keeping only hour, minute and second.
    ZonedDateTime zonedDateTime = java.time.Instant.ofEpochSecond(epochSecond).atZone(ZoneOffset.UTC);
    return LocalTime.of(zonedDateTime.getHour(),
                        zonedDateTime.getMinute(),
                        zonedDateTime.getSecond());
  }
}
