/*
 * A millisecond duration, kept in the inherited total and beamed as a particle string. read parses
 * with 3 fractional digits and validates the result against BEAM_INFO; write uses toString with
 * the same 3 digits, so written strings read back the same. secondOfDay turns milliseconds into
 * whole seconds, and negated and newInstance build new instances.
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
 * A duration in milliseconds; Scotty encoding: ISO-8601 string "PT1H2M3.004S".
 */
public final class DurationInMillis extends AbstractDuration<DurationInMillis> {
    public static final BeamInfo<DurationInMillis> BEAM_INFO = BeamInfo.ofParticle(DurationInMillis.class, 779, 3695);

    public static DurationInMillis of(long millis) {
        return new DurationInMillis(millis);
    }

    private DurationInMillis(long millis) {
        super(millis);
    }

    static DurationInMillis read(BeamableParticleReader reader) throws IOException {
        // Passes 3 fractional digits, matching toString. For example, 3723004 milliseconds is
        // written as PT1H2M3.004S.
        final DurationInMillis duration = of(TimeSugar.parseDuration(reader.readString(), 3));
        reader.validate(duration, BEAM_INFO);
        return duration;
    }

    static void write(DurationInMillis value, BeamableParticleWriter writer) throws IOException {
        writer.writeString(value.toString());
    }

    @Override
    protected long secondOfDay() {
        // Integer division truncates toward zero. For example, 3723004 gives 3723 and -1500 gives
        // -1.
        return total / 1_000;
    }

    @Override
    protected @NotNull DurationInMillis negated() {
        return new DurationInMillis(-total);
    }

    @Override
    protected DurationInMillis newInstance(long newTotal) {
        // newTotal is taken as milliseconds.
        return new DurationInMillis(newTotal);
    }

    @Override
    public String toString() {
        return TimeSugar.toDurationString(this, 3);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
