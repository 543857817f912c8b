package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A local date and time of day down to the second, without a time zone.
 *
 * <p>Scotty encoding: human readable string in the format yyyy-MM-dd'T'HH:mm:ss.
 * Counter part of {@link LocalDateTimeInMillis} with a resolution of seconds.
 */
public final class LocalDateTime extends BeamableParticle {

  public static final BeamInfo<LocalDateTime> BEAM_INFO =
      BeamInfo.ofParticle(LocalDateTime.class, 779, 5927);

  public static LocalDateTime of(@NotNull final LocalDate date, @NotNull final LocalTime time) {
    return new LocalDateTime(date, time);
  }

  @NotNull private final LocalDate date;
  @NotNull private final LocalTime time;

  private LocalDateTime(LocalDate date, LocalTime time) {
    this.date = Objects.requireNonNull(date, "date is null");
    this.time = Objects.requireNonNull(time, "time is null");

    // must be last
    BEAM_INFO.validate(this);
  }

  LocalDateTime(final BeamableParticleReader reader) throws IOException {
    final String datetimeStr = reader.readString();
    // both parse "yyyy-MM-dd'T'HH:mm:ss": the date the part before 'T', the time the part after
    this.date = LocalDate.parse(datetimeStr);
    this.time = LocalTime.parse(datetimeStr);
    // must be last
    reader.validate(this, BEAM_INFO);
  }

  static void write(LocalDateTime value, BeamableParticleWriter writer) throws IOException {
    writer.writeString(value.toString());
  }

  /** Output format is "yyyy-MM-dd'T'HH:mm:ss". */
  @Override
  public String toString() {
    return date.toString() + 'T' + time.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LocalDateTime that = (LocalDateTime) o;
    return date.equals(that.date) && time.equals(that.time);
  }

  @Override
  public int hashCode() {
    return Objects.hash(date, time);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }
}
