/*
 * Represents the id of a beamable class as an immutable pair of a vendorId and a classId, and is
 * itself beamable. write emits the two ints, and the reader constructor reads them back in the
 * same order and then validates. Equality and hashing use both parts.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A two-part id of a beamable class: a vendorId and a classId.
 * <p>
 * A classId of -1 (with a vendorId of -1) marks an unknown id, printed as "?-?";
 * otherwise both parts are printed in base 36, separated by '-'.
 */
public final class BeamId extends FacelessBeamableValue {

    public static final BeamInfo<BeamId> BEAM_INFO = BeamInfo.of(BeamId.class, 779, 4888);

    static void write(BeamId beamId, ValueWriter valueWriter) throws IOException {
        // vendorId is written before classId, and the reader constructor reads them in that order.
        valueWriter.writeInt(beamId.vendorId)
                .writeInt(beamId.classId);
    }

    public static @NotNull BeamId of(int vendorId, int classId) {
        return new BeamId(vendorId, classId);
    }

    public final int vendorId;
    public final int classId;

    private BeamId(int vendorId, int classId) {
        // Only positive classIds or the unknown marker -1 are accepted, so a classId of 0 fails;
        // -1 also requires a vendorId of -1.
        Checks.checkState(classId > 0 || classId == -1);
        if (classId == -1) {
            Checks.checkState(vendorId == -1);
        }
        this.classId = classId;
        this.vendorId = vendorId;
    }

    BeamId(BeamableObjectReader $reader) throws IOException {
        super($reader);

        final ValueReader idReader = $reader.position("vendorId");
        // Both ints come from the reader positioned at vendorId, so classId is expected to follow
        // it directly.
        vendorId = idReader.readInt();
        classId = idReader.readInt();

        $reader.validate(this, BEAM_INFO);
    }

    public static final int RADIX = 36;

    public static String toString(int vendorId, int classId, boolean withType) {
        // A classId of -1 prints as "?-?" whatever the vendorId is.
        if (classId == -1) {
            return "?-?";
        }
        // Example: vendorId 779 and classId 4888 give "ln-3rs"; with withType set, " (779-4888)"
        // is appended.
        return Integer.toString(vendorId, RADIX) + '-' + Integer.toString(classId, RADIX) +
                (withType ? " (" + vendorId + '-' + classId + ')' : "");
    }

    @Override
    public String toString() {
        return toString(vendorId, classId, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeamId beamId = (BeamId) o;
        return vendorId == beamId.vendorId && classId == beamId.classId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(vendorId, classId);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
