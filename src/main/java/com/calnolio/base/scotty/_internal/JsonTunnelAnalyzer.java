/*
 * Reads a JSON tunnel value by value and reports each value to a TunnelAnalyzerVisitor. detectV9
 * creates the JsonReader and reports whether it found the V9 magic. readObjects then either reads
 * one value and returns CONTINUE, or reads values up to the wrapper's closing brace and ends the
 * graph. readValue dispatches on the first byte, and JsonReader splits objects into class objects,
 * references and tagged values. readElements parses the comma-separated arrays used for fields,
 * sequences, maps and primitive arrays.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IDoubleListBuilder;
import com.calnolio.base.collection.list.IIntListBuilder;
import com.calnolio.base.collection.list.ILongListBuilder;
import com.calnolio.base.collection.list._internal._double.DoubleListTrojan;
import com.calnolio.base.collection.list._internal._int.IntListTrojan;
import com.calnolio.base.collection.list._internal._long.LongListTrojan;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.sugar.IoRunnable;
import com.calnolio.base.scotty.tool.TunnelAnalyzerBeamableDef;
import com.calnolio.base.scotty.tool.TunnelAnalyzerVisitor;

import java.io.IOException;

/**
 * Walks a Scotty JSON tunnel and hands what it finds to a {@link TunnelAnalyzerVisitor}.
 */
final class JsonTunnelAnalyzer extends AbstractTunnelReader<TunnelAnalyzerBeamableDef> {

    /**
     * Created in detectV9, so detectV9 has to run before readObjects.
     */
    private JsonReader reader;

    JsonTunnelAnalyzer(RParticleTunnel tunnel, CounterImpl<?> counter) {
        super(tunnel, counter);
    }

    @Override
    boolean detectV9() {
        reader = new JsonReader(tunnel, counter);
        return reader.hasMagic;
    }

    @Override
    Progress readObjects(TunnelAnalyzerVisitor visitor) throws IOException {
        // A non-V9 tunnel is read one top-level value per call, without telling the visitor that
        // the graph ended.
        if (!isV9) {
            readValue(visitor);
            return Progress.CONTINUE;
        }
        // a V9 graph is wrapped in {"$9": ... }
        while (reader.peekNextByte() != '}') {
            // Peeking leaves the closing brace for expectChar. endObjectGraph and done are
            // reported to the visitor only on this path.
            readValue(visitor);
        }
        reader.expectChar('}');
        visitor.endObjectGraph();
        visitor.done();
        return Progress.DONE;
    }

    private void readValue(TunnelAnalyzerVisitor visitor) throws IOException {
        final byte m = reader.readNextByte();
        switch (m) {
            case 'n':
                reader.readNull();
                visitor.handleNull();
                return;
            case 't':
            case 'f':
                // The first letter tells parseBoolean which literal it has to finish reading.
                visitor.handleBoolean(reader.parseBoolean((char) m));
                return;
            case '"':
                visitor.handleString(reader.readString(true));
                return;
            case '{':
                // Pushes the brace back so readObject can parse the whole object from its start.
                tunnel.undoReadByte();
                reader.readObject(
                    (className, vendorId, classId, ref) -> {
                        readFields(visitor, getOrCreateBeamable(className, vendorId, classId), ref);
                        return "";
                    },
                    ref -> {
                        visitor.handleReference(ref);
                        return "";
                    },
                    key -> {
                        readTagged(visitor, key);
                        return "";
                    });
                // Each of the three callbacks stops before the object's closing brace, and this
                // check consumes it.
                reader.expectChar('}');
                return;
            default:
                // Any other leading byte is taken as the start of a number.
                reader.readNumber((char) m);
                // isLongValue decides whether the number is reported as a long or as a double.
                if (reader.isLongValue) {
                    visitor.handleUntypedLong(reader.longValue);
                } else {
                    visitor.handleUntypedDouble(reader.doubleValue);
                }
        }
    }

    /**
     * Fields come as one JSON array that alternates quoted names and values, for example
     * ["a",1,"b","x"]. Each name goes to handleField before its value is read recursively.
     */
    private void readFields(TunnelAnalyzerVisitor visitor, TunnelAnalyzerBeamableDef def, int ref) throws IOException {
        visitor.startObject(def, ref);
        // The def stays pushed while its fields, including nested objects, are read, and is popped
        // before endObject.
        stack.push(def);
        readElements(() -> {
            reader.expectChar('"');
            visitor.handleField(new TunnelFieldDefImpl(null, reader.readString(false)));
            reader.expectChar(',');
            readValue(visitor);
        });
        stack.pop();
        visitor.endObject();
    }

    private void readTagged(TunnelAnalyzerVisitor visitor, String key) throws IOException {
        switch (key) {
            case "$booleans":
                visitor.handleBooleanArray(reader.readBooleanArray());
                return;
            case "$bytes":
            case "$secret":
                // $secret is read the same way as $bytes, as base64.
                visitor.handleByteArray(reader.readBase64Bytes());
                return;
            case "$ints": {
                // The element count is not known in advance, so the values are gathered in a list
                // builder and handed to the visitor as an array through the trojan.
                final IIntListBuilder ints = IIntListBuilder.of();
                readElements(() -> ints.inject(reader.readInt()));
                visitor.handleIntArray(IntListTrojan.array(ints.build()));
                return;
            }
            case "$longs": {
                final ILongListBuilder longs = ILongListBuilder.of();
                readElements(() -> longs.inject(reader.readLong()));
                visitor.handleLongArray(LongListTrojan.array(longs.build()));
                return;
            }
            case "$doubles": {
                final IDoubleListBuilder doubles = IDoubleListBuilder.of();
                readElements(() -> doubles.inject(reader.readDouble()));
                visitor.handleDoubleArray(DoubleListTrojan.array(doubles.build()));
                return;
            }
            case "$list":
            // $list and $seq both report a sequence.
            case "$seq":
                visitor.startSequence();
                readElements(() -> readValue(visitor));
                visitor.endSequence();
                return;
            case "$map":
                // keys and values alternate: [k,v,k,v,...]
                visitor.startMap();
                readElements(() -> readValue(visitor));
                visitor.endMap();
                return;
            case "$byte":
                visitor.handleByte(reader.readByte());
                return;
            case "$int":
                visitor.handleInt(reader.readInt());
                return;
            case "$long":
                visitor.handleLong(reader.readLong());
                return;
            case "$double":
                visitor.handleDouble(reader.readDouble());
                return;
            case "$number":
                // A key not listed here matches no case, so nothing is read and the visitor is not
                // called.
                visitor.handleUntypedDouble(reader.readSpecialDouble());
        }
    }

    /**
     * Parses [e, e, ...] with commas only between elements, so an empty [] runs element zero
     * times.
     */
    private void readElements(IoRunnable element) throws IOException {
        reader.expectChar('[');
        for (boolean first = true; reader.peekNextByte() != ']'; first = false) {
            if (!first) {
                reader.expectChar(',');
            }
            element.run();
        }
        reader.expectChar(']');
    }
}
