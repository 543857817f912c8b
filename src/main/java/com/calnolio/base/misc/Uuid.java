/*
 * Holds an immutable 128-bit identifier as two longs. It is built from a random java.util.UUID,
 * from the standard hyphenated text form, or read back from a beam reader. writeTo emits the most
 * significant long and then the least significant one, and the reader constructor reads them back
 * in that same order. Each construction path validates the new instance against BEAM_INFO. Text
 * output, equality and hashing all use both halves.
 */
package com.calnolio.base.misc;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * The ubiquitous UUID.
 * <p>
 * This class is immutable.
 */
public final class Uuid extends FacelessBeamableValue {

    public static final BeamInfo<Uuid> BEAM_INFO =
            BeamInfo.of(Uuid.class, 779, 3403);

    public final long mostSignificantBits;
    public final long leastSignificantBits;

    public static Uuid ofRandom() {
        UUID uuid = UUID.randomUUID();
        return new Uuid(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    /**
     * UUID.fromString throws IllegalArgumentException on malformed text and parses hex digits
     * regardless of case, so toString output can be passed back in.
     */
    public static Uuid of(String uuid) {
        UUID someUuid = UUID.fromString(uuid);
        return new Uuid(someUuid.getMostSignificantBits(), someUuid.getLeastSignificantBits());
    }

    private Uuid(long mostSignificantBits, long leastSignificantBits) {
        this.mostSignificantBits = mostSignificantBits;
        this.leastSignificantBits = leastSignificantBits;
        BEAM_INFO.validate(this);
    }

    /**
     * Beamable de-serialization constructor.
     *
     * @param reader Reader to read data from.
     * @throws IOException Pass through from the readers.
     */
    /* Package-protected */ Uuid(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Positions at the first field and then reads two longs in sequence, so the order must
        // match writeTo exactly.
        ValueReader v = reader.position("mostSignificantBits");
        mostSignificantBits = v.readLong();
        leastSignificantBits = v.readLong();
        reader.validate(this, BEAM_INFO);
    }

    /**
     * {@link #Uuid(BeamableObjectReader)} counter part.
     *
     * @param uuid   TS object.
     * @param writer Writer to write data to.
     * @throws IOException Pass through from the writers.
     */
    @SuppressWarnings("unused")
    /* Package-protected */
    static void writeTo(Uuid uuid, ValueWriter writer) throws IOException {
        // The most significant long is written first; swapping these two calls would swap the
        // halves when read back.
        writer.writeLong(uuid.mostSignificantBits)
                .writeLong(uuid.leastSignificantBits);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the uppercasing from depending on the default locale; for example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567-E89B-12D3-A456-426614174000.
        return new UUID(mostSignificantBits, leastSignificantBits).toString().toUpperCase(Locale.ENGLISH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Uuid uuid = (Uuid) o;
        return mostSignificantBits == uuid.mostSignificantBits &&
                leastSignificantBits == uuid.leastSignificantBits;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mostSignificantBits, leastSignificantBits);
    }
}
