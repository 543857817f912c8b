/*
 * Implements every encoder callback as a no-op, so a graph walked through this class writes
 * nothing to the tunnel. The only method that returns a value is writeString, which scans the
 * string and reports whether every char fits in 0–255. That is the same result the JSON encoder
 * gives for the same string. The constructor asserts that the settings select the FAKE encoding.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.TransporterSettings;

import org.jetbrains.annotations.NotNull;

final class FakeTransporter extends AbstractEncoder {

    FakeTransporter(WParticleTunnel tunnel, TransporterSettings settings) {
        super(tunnel, settings);
        assert settings.encoding == TransporterSettings.Encoding.FAKE;
    }

    @Override
    void startGraph() {}

    @Override
    void endGraph() {}

    @Override
    void writeValueStart() {}

    @Override
    void writeElementSeparator(boolean first) {}

    @Override
    void writeBeamable(InternalBeamableDef def, int graphIndex) {}

    @Override
    void writeEnd() {}

    @Override
    void writeField(MessageFieldDef field) {}

    @Override
    void flushWriter() { /*no op*/ }

    @Override
    void writeSeqStart(int size) {}

    @Override
    void writeMapEnd() {}

    @Override
    void writeMapStart(int size) {}

    @Override
    void writeSeqEnd() {}

    @Override
    void writeBooleanValue(boolean value) {}

    @Override
    void writeByte(byte val) {}

    @Override
    void writeByte(@NotNull Byte val) {}

    @Override
    void writeCount(int val) {}

    @Override
    void writeInt(@NotNull Integer val) {}

    @Override
    void writeLong(long val) {}

    @Override
    void writeLong(@NotNull Long val) {}

    @Override
    void writeDouble(double val) {}

    @Override
    void writeDouble(@NotNull Double val) {}

    @Override
    void writeNull() {
    }

    /**
     * Stops at the first char above 255 and returns false. For example, "café" returns true
     * because é is 233, while "€5" returns false at index 0 because € is 8364. An empty string
     * skips the loop and yields true.
     */
    @Override
    boolean writeString(@NotNull String arg) {
        int len = arg.length();
        boolean isLatin = true;
        for (int i = 0; i < len; i++) {
            if (arg.charAt(i) > 255) {
                isLatin = false;
                break;
            }
        }
        return isLatin;
    }

    @Override
    void writeBooleans(boolean @NotNull [] vals, int len) {}

    @Override
    void writeBytes(byte @NotNull [] vals, int len) {}

    @Override
    void writeInts(int @NotNull [] vals, int len) {}

    @Override
    void writeLongs(long @NotNull [] vals, int len) {}

    @Override
    void writeDoubles(double @NotNull [] vals, int len) {}

    @Override
    void writeSecret(byte @NotNull [] bytes) {}

    @Override
    void writeReference(int index) {}
}
