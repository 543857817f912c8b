/*
 * Writes an object graph as JSON text to a particle tunnel, one encoder callback at a time. A
 * beamable opens as {"name:id":[ and closes with ]}. Sequences, maps, typed arrays, boxed numbers
 * and non-finite doubles each become a single-key object keyed by a $-tag. Every opening (graph,
 * beamable, seq, map, array) raises indentLevel by 2 and its matching close lowers it, so start
 * and end calls must pair up; the indent only reaches the output under PRETTY_JSON. When atLeastV9
 * is false, the graph header and closing brace are skipped, and seqs and arrays use the $list tag.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.base64.Base64Tunnels;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.io.sugar.IoIntConsumer;
import com.calnolio.base.io.sugar.IoRunnable;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

final class JsonTransporter extends AbstractEncoder {

    /**
     * True only for PRETTY_JSON. It gates every newline and indent write, and writeIndent and
     * writeNewline assert it.
     */
    private final boolean prettyPrint;
    /**
     * Number of spaces writeIndent emits; each nesting level adds 2.
     */
    private int indentLevel;
    /**
     * Reused buffer for the beamable key; it is cleared at the start of each writeBeamable so no
     * earlier name carries over.
     */
    private final StringBuilder nameBuilder = new StringBuilder();

    JsonTransporter(WParticleTunnel tunnel, TransporterSettings settings) {
        super(tunnel, settings);

        assert settings.encoding == TransporterSettings.Encoding.JSON
                || settings.encoding == TransporterSettings.Encoding.PRETTY_JSON;
        this.prettyPrint = settings.encoding == TransporterSettings.Encoding.PRETTY_JSON;
    }

    @Override
    void startGraph() throws IOException {
        // Pre-v9 output has no graph wrapper, so nothing is written and the indent stays at zero.
        if (!atLeastV9) {
            return;
        }
        // The header bytes are the decoder's own constant, so writer and reader agree; endGraph
        // closes the wrapper with '}'.
        tunnel.write(ByteBuffer.wrap(ScottyJsonDecoder.GRAPH_HEADER));
        indent();
        if (prettyPrint) {
            writeIndent();
        }
    }

    @Override
    void endGraph() throws IOException {
        if (atLeastV9) {
            tunnel.writeCodePoint('}');
            unindent();
        }
    }

    @Override
    void writeValueStart() throws IOException {
        if (prettyPrint) {
            writeNewline();
            writeIndent();
        }
    }

    @Override
    void writeElementSeparator(boolean first) throws IOException {
        // Only elements after the first get a comma, and in pretty mode each element starts on a
        // new line at the current indent.
        if (!first) {
            tunnel.writeCodePoint(',');
        }

        if (prettyPrint) {
            writeNewline();
            writeIndent();
        }
    }

    @Override
    void writeBeamable(InternalBeamableDef def, int graphIndex) throws IOException {
        tunnel.writeCodePoint('{');

        nameBuilder.setLength(0);
        nameBuilder.append(def.className())
                .append(':')
                .append(BeamId.toString(def.typeId.vendorId, def.typeId.classId,false));

        // Index 0 leaves the key without a suffix; graphIndex 3, for instance, gives a key of the
        // form name:id#3.
        if (graphIndex != 0) {
            nameBuilder.append('#').append(graphIndex);
        }

        writeQuoted(nameBuilder.toString());
        // The object is left open: writeEnd later writes ]} and undoes this indent.
        tunnel.writeCodePoint(':').writeCodePoint('[');
        indent();
    }

    @Override
    void writeEnd() throws IOException {
        tunnel.writeCodePoint(']').writeCodePoint('}');
        unindent();
    }

    @Override
    void writeField(MessageFieldDef field) throws IOException {
        writeQuoted(field.fieldInMessageName);
        tunnel.writeCodePoint(',');
        if (prettyPrint) tunnel.writeCodePoint(' ');
    }


    @Override
    void writeReference(int index) throws IOException {
        // Index 5, for example, is written as {"$ref":5}.
        tunnel.writeCodePoint('{');
        writeQuoted("$ref");
        tunnel.writeCodePoint(':');
        tunnel.writeCharSequence(Integer.toString(index));
        tunnel.writeCodePoint('}');
    }



    @Override
    void flushWriter() { /* no op */ }

    @Override
    void writeSeqStart(int size) throws IOException {
        // The size is not written, because the closing ] ends the list; pre-v9 output uses the
        // $list tag here.
        beginTagged(atLeastV9 ? "$seq" : "$list");
    }

    @Override
    void writeMapStart(int size) throws IOException {
        beginTagged("$map");
    }

    @Override
    void writeMapEnd() throws IOException {
        endTagged();
    }

    @Override
    void writeSeqEnd() throws IOException {
        endTagged();
    }

    @Override
    void writeBooleanValue(boolean value) throws IOException {
        if (value) {
            tunnel.writeCharSequence("true");
        } else {
            tunnel.writeCharSequence("false");
        }
    }

    @Override
    void writeByte(byte val) throws IOException {
        appendLong(val);
    }

    @Override
    void writeCount(int val) throws IOException {
        appendLong(val);
    }

    @Override
    void writeLong(long val) throws IOException {
        appendLong(val);
    }

    @Override
    void writeDouble(double val) throws IOException {
        // NaN and the infinities have no JSON literal, so they are wrapped as {"$number":"NaN"}
        // and similar. Finite values go through Double.toString: 1.5 becomes 1.5, and 1e20 becomes
        // 1.0E20.
        if (Double.isFinite(val)) {
            appendDouble(val);
        } else {
            tunnel.writeCodePoint('{');
            writeQuoted("$number");
            tunnel.writeCodePoint(':');
            if (Double.isNaN(val)) {
                writeQuoted("NaN");
            } else
            if (val == Double.NEGATIVE_INFINITY) {
                writeQuoted("-Infinity");
            } else
            if (val == Double.POSITIVE_INFINITY) {
                writeQuoted("Infinity");
            } else {
                // A non-finite double is always NaN or one of the two infinities, so this branch
                // is not reached.
                throw new ShouldNeverHappenException();
            }
            tunnel.writeCodePoint('}');
        }
    }

    @Override
    void writeByte(@NotNull Byte val) throws IOException {
        // Boxed values carry a type tag; a Byte of 7, for example, is written as {"$byte":7}.
        writeTagged("$byte", () -> writeByte(val.byteValue()));
    }

    @Override
    void writeInt(@NotNull Integer val) throws IOException {
        writeTagged("$int", () -> writeCount(val.intValue()));
    }

    @Override
    void writeLong(@NotNull Long val) throws IOException {
        writeTagged("$long", () -> writeLong(val.longValue()));
    }

    @Override
    void writeDouble(@NotNull Double val) throws IOException {
        writeTagged("$double", () -> writeDouble(val.doubleValue()));
    }

    @Override
    void writeNull() throws IOException {
        tunnel.writeCharSequence("null");
    }

    @Override
    boolean writeString(@NotNull String str) throws IOException {
        // Writes the JSON-escaped string and returns whether every char is at most 255, the same
        // result FakeTransporter gives.
        final int len = str.length();
        boolean isLatin = true;

        tunnel.writeCodePoint('"');
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);

            if (ch > 255) isLatin = false;

            if (ch == '\"') {
                tunnel.writeCodePoint('\\').writeCodePoint('\"');
            } else
            if (ch == '\\') {
                tunnel.writeCodePoint('\\').writeCodePoint('\\');
            } else
            if (ch == '\b') {
                tunnel.writeCodePoint('\\').writeCodePoint('b');
            } else
            if (ch == '\f') {
                tunnel.writeCodePoint('\\').writeCodePoint('f');
            } else
            if (ch == '\n') {
                tunnel.writeCodePoint('\\').writeCodePoint('n');
            } else
            if (ch == '\r') {
                tunnel.writeCodePoint('\\').writeCodePoint('r');
            } else
            if (ch == '\t') {
                tunnel.writeCodePoint('\\').writeCodePoint('t');
            } else
            if (ch < 32) {
                String hex = Integer.toHexString(ch);
                tunnel.writeCodePoint('\\').writeCodePoint('u');
                final int pad = 4 - hex.length();
                for (int j = 0; j < pad; j++) {
                    tunnel.writeCodePoint('0');
                }
                tunnel.writeCharSequence(hex);
            } else {
                // A surrogate consumes the next char as well, and both are written as one UTF-8
                // sequence. A surrogate in the last position has no partner and raises
                // CorruptTunnelException.
                if (Character.isSurrogate(ch)) {
                    if (i < len - 1) {
                        InternalIOSugar.writeSurrogatePairUTF8(tunnel, ch, str.charAt(++i));
                    } else {
                        throw new CorruptTunnelException(
                                tunnel,
                                "illegal surrogate at end of char sequence: 0x" + Numerics.toHex4(ch));
                    }
                } else {
                    tunnel.writeCodePoint(ch);
                }
            }
        }
        tunnel.writeCodePoint('"');

        return isLatin;
    }

    @Override
    void writeBooleans(boolean @NotNull [] vals, int len) throws IOException {
        // Packs the first len booleans into one string of '1' and '0' chars; [true,false,true]
        // becomes {"$booleans":"101"}.
        writeTagged("$booleans", () -> {
            final StringBuilder x = new StringBuilder(len);
            for (int i = 0; i < len; i++) {
                x.append(vals[i] ? '1' : '0');
            }
            writeQuoted(x);
        });
    }

    @Override
    void writeBytes(byte @NotNull [] vals, int len) throws IOException {
        // The first len bytes are written as a Base64 string inside quotes.
        writeTagged("$bytes", () -> appendBase64(vals, len));
    }

    @Override
    void writeInts(int @NotNull [] vals, int len) throws IOException {
        writeArray("$ints", len, (i) -> writeCount(vals[i]));
    }

    @Override
    void writeLongs(long @NotNull [] vals, int len) throws IOException {
        writeArray("$longs", len, (i) -> writeLong(vals[i]));
    }

    @Override
    void writeDoubles(double @NotNull [] vals, int len) throws IOException {
        writeArray("$doubles", len, (i) -> writeDouble(vals[i]));
    }

    @Override
    void writeSecret(byte @NotNull [] vals) throws IOException {
        // Secrets are written only by pre-v9 formats, which the assert checks.
        assert !atLeastV9;
        writeTagged("$secret", () -> appendBase64(vals, vals.length));
    }

    /**
     * Wraps content as {"tag":content}. Unlike beginTagged, it leaves the indent unchanged, so
     * content should write a single value.
     */
    private void writeTagged(String tag, IoRunnable content) throws IOException {
        tunnel.writeCodePoint('{');
        writeQuoted(tag);
        tunnel.writeCodePoint(':');
        content.run();
        tunnel.writeCodePoint('}');
    }

    /**
     * Opens {"tag":[ and raises the indent; endTagged must follow to write ]} and lower it again.
     */
    private void beginTagged(String tag) throws IOException {
        tunnel.writeCodePoint('{')
                .writeCodePoint('"')
                .writeCharSequence(tag)
                .writeCodePoint('"')
                .writeCodePoint(':')
                .writeCodePoint('[');
        indent();
    }

    private void endTagged() throws IOException {
        tunnel.writeCodePoint(']').writeCodePoint('}');
        unindent();
    }

    private void writeIndent() throws IOException {
        assert prettyPrint;
        for (int i = 0; i < indentLevel; i++) {
            tunnel.writeCodePoint(' ');
        }
    }

    private void writeNewline() throws IOException {
        assert prettyPrint;
        tunnel.writeByte((byte) '\n');
    }

    private void indent() {
        indentLevel += 2;
    }

    private void unindent() {
        indentLevel -= 2;
    }

    private void writeQuoted(CharSequence text) throws IOException {
        tunnel.writeCodePoint('"').writeCharSequence(text).writeCodePoint('"');
    }

    private void appendLong(long val) throws IOException {
        tunnel.writeCharSequence(Long.toString(val));
    }

    private void appendDouble(double val) throws IOException {
        tunnel.writeCharSequence(Double.toString(val));
    }

    private void appendBase64(byte[] bytes, int len) throws IOException {
        tunnel.writeCodePoint('"');
        // The Base64 tunnel writes through the wrapper from asUncloseable. It is closed at the end
        // of this block, before the closing quote is written to the outer tunnel.
        try (WByteTunnel base64 = Base64Tunnels.basic().write(tunnel.asUncloseable())) {
            base64.write(ByteBuffer.wrap(bytes, 0, len));
        }
        tunnel.writeCodePoint('"');
    }

    /**
     * In v9, ints {1,2} give {"$ints":[1,2]}; before v9 the tag is $list instead. Each element
     * passes through writeElementSeparator, so pretty mode puts each one on its own line.
     */
    private void writeArray(String tag, int len, IoIntConsumer worker) throws IOException {
        writeTagged(atLeastV9 ? tag : "$list", () -> {
            tunnel.writeCodePoint('[');
            indent();
            for (int i = 0; i < len; i++) {
                writeElementSeparator(i == 0);
                worker.accept(i);
            }
            tunnel.writeCodePoint(']');
            unindent();
        });
    }
}
