/*
 * A whole-second duration, kept in the inherited total and beamed as a particle string. read
 * parses the string with no fractional digits and validates the result against BEAM_INFO; write
 * uses toString, which formats with the same digit count, so the string written is the one read
 * back. negated and newInstance build new instances, because the total is never changed in place.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.time._internal.AbstractDuration;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A duration in seconds; Scotty encoding: ISO-8601 string "PT1H2M3S".
 */
public final class Duration extends AbstractDuration<Duration> {
    public static final BeamInfo<Duration> BEAM_INFO = BeamInfo.ofParticle(Duration.class, 779, 5929);

    public static Duration of(long seconds) {
        return new Duration(seconds);
    }

    private Duration(long seconds) {
        super(seconds);
    }

    static Duration read(BeamableParticleReader reader) throws IOException {
        // Passes 0 fractional digits, matching toString. For example, 3723 seconds is written as
        // PT1H2M3S.
        final Duration duration = of(TimeSugar.parseDuration(reader.readString(), 0));
        reader.validate(duration, BEAM_INFO);
        return duration;
    }

    static void write(Duration value, BeamableParticleWriter writer) throws IOException {
        writer.writeString(value.toString());
    }

    @Override
    protected long secondOfDay() {
        // The total already counts seconds, so it is returned unchanged.
        return total;
    }

    @Override
    protected @NotNull Duration negated() {
        return new Duration(-total);
    }

    @Override
    protected Duration newInstance(long newTotal) {
        // newTotal is taken as seconds.
        return new Duration(newTotal);
    }

    @Override
    public String toString() {
        return TimeSugar.toDurationString(this, 0);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
