/*
 * Represents a sheet cell position as one long: the zero-based row sits in the upper 32 bits and
 * the zero-based column in the lower 32 bits. Instances come from a letters-then-digits string
 * such as "AB12" or from numeric coordinates. Every construction path ends in BEAM_INFO
 * validation, which rejects negative coordinates. That same long is the whole serialized form and
 * the basis of equality and hashing, and x() and y() unpack it again.
 */
package com.calnolio.base.misc;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * The address of a cell within a sheet.
 */
public final class CellAddress extends BeamableParticle {

    /**
     * Each check returns null when the address is acceptable and an error message otherwise; the
     * public constructors and the reader constructor all run these checks.
     */
    public static final BeamInfo<CellAddress> BEAM_INFO =
            BeamInfo.ofParticle(CellAddress.class, 779, 3152)
                    .check(address -> address.x() >= 0 ? null : "x must be >= 0, was " + address.x())
                    .check(address -> address.y() >= 0 ? null : "y must be >= 0, was " + address.y())
                    .build();

    private final long packed;

    public static CellAddress of(String address) {
        return new CellAddress(address);
    }

    public static CellAddress of(int x, int y) {
        return new CellAddress(x, y);
    }

    /**
     * Reads uppercase column letters as a bijective base-26 number (A=1, Z=26), followed by a
     * one-based decimal row. Lowercase or other characters, a missing part, or letters after a
     * nonzero row throw IllegalArgumentException. For "AB12", colNum becomes 1 and then 1*26+2=28,
     * and rowNum becomes 12, giving x=27 and y=11.
     */
    private CellAddress(String address) {
        int colNum = 0;
        int rowNum = 0;
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                if (rowNum != 0) {
                    throw new IllegalArgumentException(address);
                }
                colNum *= 26;
                colNum += c - 'A' + 1;
            } else if (c >= '0' && c <= '9') {
                if (colNum == 0) {
                    throw new IllegalArgumentException(address);
                }
                rowNum *= 10;
                rowNum += c - '0';
            } else {
                throw new IllegalArgumentException(address);
            }
        }

        if (colNum == 0 || rowNum == 0) {
            throw new IllegalArgumentException(address);
        }

        long x = colNum - 1L;
        long y = rowNum - 1L;
        packed = (y << 32) + x;
        BEAM_INFO.validate(this);
    }

    private CellAddress(int x, int y) {
        this.packed = ((long) y << 32) + x;
        BEAM_INFO.validate(this);
    }

    /**
     * Beamable de-serialization constructor.
     *
     * @param reader Reader to read data from.
     * @throws IOException Almost always simply pass through.
     */
    @SuppressWarnings("unused")
    /* Package-protected */ CellAddress(BeamableParticleReader reader) throws IOException {
        packed = reader.readLong();
        reader.validate(this, BEAM_INFO);
    }

    /**
     * {@link #CellAddress(BeamableParticleReader)} counter part
     *
     * @param address TS object.
     * @param writer  Writer to write data to.
     * @throws IOException Almost always simply pass through.
     */
    @SuppressWarnings("unused")
    /* Package-protected */
    static void writeTo(CellAddress address, BeamableParticleWriter writer) throws IOException {
        writer.writeLong(address.packed);
    }

    public int x() {
        // The cast keeps only the lower 32 bits, where both constructors place the column.
        return (int) packed;
    }

    public int y() {
        return (int) (packed >> 32);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public String toString() {
        // Turns the zero-based column back into letters by repeated division in bijective base 26,
        // where a remainder of 0 stands for Z and borrows one from the quotient. For x=27, i=28
        // gives j=2 ('B') and i=1, then j=1 ('A') and i=0, so "AB"; the row is printed one-based.
        int i = x() + 1;
        StringBuilder col = new StringBuilder();
        while (i > 0) {
            int j = i % 26;
            if (j == 0) {
                j = 26;
            }
            i -= j;
            i /= 26;
            char c = (char) ('A' + j - 1);
            col.insert(0, c);
        }
        return col + String.valueOf(y() + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CellAddress someAddress = (CellAddress) o;
        return packed == someAddress.packed;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packed);
    }
}
