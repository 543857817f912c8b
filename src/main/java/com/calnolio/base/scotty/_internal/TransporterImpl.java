/*
 * Writes object graphs onto a particle tunnel. startObjectGraph picks an encoder from the
 * settings' encoding and version, then every ValueWriter call is forwarded to that encoder until
 * endObjectGraph drops it. Two ValueWriterImpl instances share the encoder. The field writer puts
 * a separator and the next field name, taken from the BeamFrame on top of beamStack, before each
 * value. The element writer writes bare values for beamValue, sequence elements and map entries. A
 * graph must be started before any value is beamed and ended before the next one, and settings can
 * change only between graphs. Below V9, lists, sets, maps and primitive lists are written as
 * sequences, arrays and maps instead of as objects.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.RBooleanList;
import com.calnolio.base.collection.list.RByteList;
import com.calnolio.base.collection.list.RDoubleList;
import com.calnolio.base.collection.list.RIntList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.RLongList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.sugar.WStack;
import com.calnolio.base.collection.tree._internal.Children;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.io.sugar.IoRunnable;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.Counter;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterReferenceHandler;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.TransporterSettings.Encoding;
import com.calnolio.base.scotty.TransporterSettings.Version;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link Transporter}.
 */
public final class TransporterImpl implements Transporter
{
    /**
     * length of {@link #ANY_GENERIC_WRITERS}
     */
    static final int WRITER_COUNT = 26;
    /**
     * Upper limit handed to the counter when it is created below.
     */
    static final int COUNTER_MAX = Integer.MAX_VALUE;
    /**
     * this is only used if no specific writers for generics (e.g. {@code List<Beamable>})
     * were provided
     */
    public static final GenericWriter<?>[] ANY_GENERIC_WRITERS = createAnyWriters();

    /**
     * Sink shared by every encoder this instance creates; close() flushes and then closes it.
     */
    private final WParticleTunnel tunnel;
    /**
     * Separated writer: writeBeamableFields passes it to the beamable's field writing, so each
     * value it writes takes the next field slot of the top BeamFrame.
     */
    private final ValueWriter fieldWriter = new ValueWriterImpl(true);
    /**
     * Unseparated writer: used for beamValue and for sequence elements and map keys and values, so
     * those values never carry a field name.
     */
    private final ValueWriter elementWriter = new ValueWriterImpl(false);
    /**
     * Collects statistics for each graph; it is reset in startObjectGraph, and its depth must be
     * back to 0 when endObjectGraph runs.
     */
    private final CounterImpl<Transporter> counter = new CounterImpl<>(this, 0, COUNTER_MAX);

    /**
     * Replaced only through settings(...), which refuses while a graph is in progress.
     */
    private @NotNull TransporterSettings settings;
    /**
     * whether version is V9 or higher
     */
    private boolean isV9;
    /**
     * Cleared by close(), so a second close() returns at once.
     */
    private boolean open = true;
    /**
     * Holds one frame per beamable whose fields are being written, innermost on top;
     * writeSeparated reads the top frame to find the next field.
     */
    private final WStack<BeamFrame> beamStack = WStack.of();
    /**
     * counts the depth (nesting depth) of objects inside {@link FacelessBeamableValue} objects.
     */
    private int facelessDepth;
    /**
     * A fresh handler is taken from the settings for each graph and cleared at its end, so object
     * references never reach across graphs.
     */
    private TransporterReferenceHandler referenceHandler;
    /**
     * Non-null exactly while a graph is in progress; isObjectGraphInProgress tests this field.
     */
    private AbstractEncoder graphWriter;
    /**
     * Set once a graph has ended, so each later graph is preceded by a newline. Two graphs written
     * in a row therefore come out as two lines.
     */
    private boolean separatorPending;

    public TransporterImpl(@NotNull WParticleTunnel tunnel, @NotNull TransporterSettings settings)
    {
        this.tunnel = tunnel;
        this.settings = settings;
        // Cached because writeBeamable checks it for every beamable; it is computed again whenever
        // the settings change.
        isV9 = settings.version.ordinal() >= Version.V9.ordinal();
        assert tunnel.isOpen();
    }

    @Override
    public TransporterSettings settings()
    {
        return settings;
    }

    @Override
    public Transporter settings(TransporterSettings settings)
    {
        // The encoder was built from the old settings, so changing them mid-graph would mix two
        // formats.
        if (graphWriter != null) {
            throw new IllegalStateException("settings can't be changed while beaming an object graph");
        }
        this.settings = settings;
        // Keeps the cached flag in step with the new version.
        isV9 = settings.version.ordinal() >= Version.V9.ordinal();
        return this;
    }

    @Override
    public Transporter version(Version version)
    {
        // Goes through settings(...) so the same mid-graph guard applies.
        return settings(settings.withVersion(version));
    }

    @Override
    public Transporter encoding(Encoding encoding)
    {
        // Goes through settings(...) so the same mid-graph guard applies.
        return settings(settings.withEncoding(encoding));
    }

    @Override
    public Counter<Transporter> counter()
    {
        return counter;
    }

    @Override
    public void flush() throws IOException
    {
        tunnel.flush();
    }

    @Override
    public boolean isFlushable()
    {
        return tunnel.isFlushable();
    }

    @Override
    public boolean isOpen()
    {
        return open;
    }

    @Override
    public Transporter startObjectGraph() throws IOException
    {
        // Graphs cannot nest; a second start without an end throws.
        Checks.checkState(!isObjectGraphInProgress());
        // No newline before the first graph, only between graphs.
        if (separatorPending) {
            tunnel.writeByte((byte) '\n');
        }
        switch (settings.encoding) {
        // Binary encoding chooses a compressed writer according to the version.
        case BINARY:
            //@formatter:off
            graphWriter = settings.version == Version.V9 ?
                    new CompressedV9Writer(tunnel, settings, graphWriter) :
                    new CompressedV2Writer(tunnel, settings, graphWriter);
            //@formatter:on
            break;
        case JSON:
        case PRETTY_JSON:
            graphWriter = new JsonTransporter(tunnel, settings);
            break;
        case FAKE:
            graphWriter = new FakeTransporter(tunnel, settings);
            break;
        // Reached only by an encoding constant that none of the cases above handles.
        default:
            throw new ShouldNeverHappenException();
        }
        // A new handler per graph; writeBeamableFields asks it whether an object was already
        // written.
        referenceHandler = settings.referenceHandlerSupplier.get();
        // The encoder writes its graph header before the counter starts the graph's statistics.
        graphWriter.startGraph();
        counter.startGraph();
        return this;
    }

    @Override
    public Transporter endObjectGraph() throws IOException
    {
        Checks.checkState(isObjectGraphInProgress());
        // The encoder writes the graph end first; clearing graphWriter afterwards is what marks
        // the graph as finished.
        graphWriter.endGraph();
        graphWriter = null;
        referenceHandler = null;
        separatorPending = true;
        // A nonzero depth means some enterBeamable had no matching exitBeamable.
        assert counter.depth() == 0 : "beam stack depth did not return to 0 in endObjectGraph()";
        return this;
    }

    @Override
    public boolean isObjectGraphInProgress()
    {
        return graphWriter != null;
    }

    @Override
    public void close() throws IOException
    {
        // Repeated calls do nothing.
        if (!open) {
            return;
        }
        // A non-empty stack would mean close() was called while a beamable's fields were still
        // being written.
        assert beamStack.isEmpty();
        // An open graph is ended first so its trailer reaches the tunnel before the flush.
        if (isObjectGraphInProgress()) {
            endObjectGraph();
        }
        // Buffered bytes are pushed out before the tunnel is closed.
        flush();
        tunnel.close();
        open = false;
    }

    @Override
    public Transporter beamValue(IoConsumer<ValueWriter> consumer) throws IOException
    {
        // Values may be beamed only inside a graph.
        Checks.checkState(isObjectGraphInProgress());
        // The encoder marks a top-level value, then the consumer writes it through the unseparated
        // writer, so it carries no field name.
        graphWriter.writeValueStart();
        consumer.accept(elementWriter);
        return this;
    }

    @Override
    public @NotNull String debugInfo()
    {
        return "Transporter->" + tunnel.debugInfo();
    }

    /**
     * Every public write goes through writeSeparated, either directly or through writeNullable. In
     * field mode each value, including null, therefore takes exactly one field slot.
     */
    private final class ValueWriterImpl implements ValueWriter
    {
        private final BeamableParticleWriter particleWriter = new ParticleWriterImpl();
        /**
         * True for the field writer and false for the element writer; this is the only difference
         * between the two instances.
         */
        private final boolean separated;

        private ValueWriterImpl(boolean separated)
        {
            this.separated = separated;
        }

        @Override
        public ValueWriter writeBoolean(boolean value) throws IOException
        {
            return writeSeparated(() -> graphWriter.writeBooleanValue(value));
        }

        @Override
        public ValueWriter writeBooleanObject(@Nullable Boolean value) throws IOException
        {
            return writeNullable(value, v -> graphWriter.writeBooleanValue(v));
        }

        @Override
        public ValueWriter writeByte(byte value) throws IOException
        {
            return writeSeparated(() -> graphWriter.writeByte(value));
        }

        @Override
        public ValueWriter writeByteObject(@Nullable Byte value) throws IOException
        {
            return writeNullable(value, v -> graphWriter.writeByte(v.byteValue()));
        }

        @Override
        public ValueWriter writeInt(int value) throws IOException
        {
            // Ints go through the encoder's count form here, while writeAny uses writeInt for
            // Integer values.
            return writeSeparated(() -> graphWriter.writeCount(value));
        }

        @Override
        public ValueWriter writeIntObject(@Nullable Integer value) throws IOException
        {
            return writeNullable(value, v -> graphWriter.writeCount(v.intValue()));
        }

        @Override
        public ValueWriter writeLong(long value) throws IOException
        {
            return writeSeparated(() -> graphWriter.writeLong(value));
        }

        @Override
        public ValueWriter writeLongObject(@Nullable Long value) throws IOException
        {
            return writeNullable(value, v -> graphWriter.writeLong(v.longValue()));
        }

        @Override
        public ValueWriter writeDouble(double value) throws IOException
        {
            return writeSeparated(() -> graphWriter.writeDouble(value));
        }

        @Override
        public ValueWriter writeDoubleObject(@Nullable Double value) throws IOException
        {
            return writeNullable(value, v -> graphWriter.writeDouble(v.doubleValue()));
        }

        @Override
        public ValueWriter writeString(@Nullable String value) throws IOException
        {
            // The encoder reports whether it reused an earlier string, and the counter records
            // that together with the string's length.
            return writeNullable(value, v -> {
                boolean reused = graphWriter.writeString(v);
                counter.countString(v.length(), reused);
            });
        }

        @Override
        public ValueWriter writeBeamableParticle(@Nullable BeamableParticle particle)
                throws IOException
        {
            // The particle's own handler writes its parts through particleWriter, which adds no
            // separators. All of the parts fill the single slot opened here.
            return writeNullable(particle, p -> BeamRegistry.defOf(p).beamableParticleWriteHandler.write(p, particleWriter));
        }

        @Override
        public ValueWriter writeBeamable(@Nullable Beamable beamable) throws IOException
        {
            return writeBeamable(beamable, ANY_GENERIC_WRITERS);
        }

        @SuppressWarnings("unchecked")
        @Override
        public ValueWriter writeBeamable(@Nullable Beamable beamable, GenericWriter<?>... writers)
                throws IOException
        {
            // Paired with exitBeamable in the finally block, so the counter's depth is balanced on
            // early returns and on exceptions.
            counter.enterBeamable(beamable);
            try {
                // Below V9, secrets and collection types get special forms; from V9 on, every
                // beamable is written as an object.
                if (!isV9) {
                    // Secrets need at least V2; checkVersion throws IllegalStateException below
                    // that.
                    if (ScottyV2SecretHandler.isSecret(beamable)) {
                        checkVersion(Version.V2, "writeSecret");
                        return writeSeparated(() -> {
                            IByteList secret = ScottyV2SecretHandler.toByteList(beamable);
                            counter.countByteArray(true, secret.size());
                            graphWriter.writeSecret(secret.toArray());
                        });
                    }
                    // Primitive lists are copied into arrays: booleans and bytes become packed
                    // arrays, while ints, longs and doubles become sequences of boxed elements.
                    if (beamable instanceof RBooleanList) {
                        boolean[] array = ((RBooleanList) beamable).toArray();
                        return writeBooleanArray(array, array.length);
                    }
                    if (beamable instanceof RByteList) {
                        byte[] array = ((RByteList) beamable).toArray();
                        return writeByteArray(array, array.length);
                    }
                    if (beamable instanceof RIntList) {
                        return writeSequence(((RIntList) beamable).toArray().length, ((RIntList) beamable).mapToObject(i -> i).iterator(), ValueWriter::writeInt);
                    }
                    if (beamable instanceof RLongList) {
                        return writeSequence(((RLongList) beamable).toArray().length, ((RLongList) beamable).mapToObject(i -> i).iterator(), ValueWriter::writeLong);
                    }
                    if (beamable instanceof RDoubleList) {
                        return writeSequence(((RDoubleList) beamable).toArray().length, ((RDoubleList) beamable).mapToObject(i -> i).iterator(), ValueWriter::writeDouble);
                    }
                    // Children is excluded here and in the set case, so it falls through and is
                    // written as an object with fields.
                    if (beamable instanceof RList && !(beamable instanceof Children)) {
                        RList<Object> list = (RList<Object>) beamable;
                        // writers[0] writes each element; for a map, writers[1] writes the values.
                        // With ANY_GENERIC_WRITERS both slots are writeAny.
                        return writeSequence(list.size(), list.iterator(), (GenericWriter<Object>) writers[0]);
                    }
                    if (beamable instanceof RSet && !(beamable instanceof Children)) {
                        RSet<Object> set = (RSet<Object>) beamable;
                        return writeSequence(set.size(), set.iterator(), (GenericWriter<Object>) writers[0]);
                    }
                    if (beamable instanceof RMap) {
                        RMap<Object, Object> map = (RMap<Object, Object>) beamable;
                        return writeMap(map.size(), map.iterator(), (GenericWriter<Object>) writers[0], (GenericWriter<Object>) writers[1]);
                    }
                }
                // Every other case comes here, and a null beamable is written as null in the same
                // slot.
                return writeNullable(beamable, b -> writeBeamableFields(b, fieldWriter, writers));
            }
            finally {
                counter.exitBeamable();
            }
        }

        @Override
        public ValueWriter writeAny(@Nullable Object value) throws IOException
        {
            // Throws IllegalStateException for any version below V9.
            checkVersion(Version.V9, "writeAny");
            if (value == null) {
                return writeSeparated(() -> graphWriter.writeNull());
            }
            if (value instanceof Boolean) {
                return writeBoolean((Boolean) value);
            }
            if (value instanceof Number) {
                // Byte, Integer, Long and Double each have a branch; other Number types such as
                // Short or Float fall through to the IOException below.
                if (value instanceof Byte) {
                    return writeSeparated(() -> graphWriter.writeByte((Byte) value));
                }
                else if (value instanceof Integer) {
                    Integer i = (Integer) value;
                    // Integer is counted with its value and written with writeInt, unlike the
                    // writeCount path used by writeInt above.
                    counter.countInt(i.intValue());
                    return writeSeparated(() -> graphWriter.writeInt(i));
                }
                else if (value instanceof Long) {
                    Long l = (Long) value;
                    counter.countLong();
                    return writeSeparated(() -> graphWriter.writeLong(l));
                }
                else if (value instanceof Double) {
                    counter.countDouble();
                    return writeSeparated(() -> graphWriter.writeDouble((Double) value));
                }
            }
            if (value instanceof String) {
                return writeString((String) value);
            }
            if (value instanceof Beamable) {
                return writeBeamable((Beamable) value);
            }
            // Anything that is not null, Boolean, one of the four number types, String or Beamable
            // is rejected.
            throw new IOException("not beamable: " + value.getClass());
        }

        @Override
        public ValueWriter writeBooleanArray(boolean @Nullable[] array, int count) throws IOException
        {
            // count, not the array length, sets how many entries are counted and written. For
            // example, a 10-slot array with count 3 writes only the first 3.
            return writeNullable(array, a -> {
                counter.countBooleanArray(true, count);
                graphWriter.writeBooleans(a, count);
            });
        }

        @Override
        public ValueWriter writeByteArray(byte @Nullable[] array, int count) throws IOException
        {
            return writeNullable(array, a -> {
                counter.countByteArray(true, count);
                graphWriter.writeBytes(a, count);
            });
        }

        @Override
        public ValueWriter writeIntArray(int @Nullable[] array, int count)
                throws IOException
        {
            return writeNullable(array, a -> {
                counter.countIntArray(true, count);
                graphWriter.writeInts(a, count);
            });
        }

        @Override
        public ValueWriter writeLongArray(long @Nullable[] array, int count)
                throws IOException
        {
            return writeNullable(array, a -> {
                counter.countLongArray(true, count);
                graphWriter.writeLongs(a, count);
            });
        }

        @Override
        public ValueWriter writeDoubleArray(double @Nullable[] array, int count)
                throws IOException
        {
            return writeNullable(array, a -> {
                counter.countDoubleArray(true, count);
                graphWriter.writeDoubles(a, count);
            });
        }

        @Override
        public <E> ValueWriter writeSequence(int count, @Nullable ObjectIterator<E> iterator,
                GenericWriter<E> elementWriter) throws IOException
        {
            // A null iterator becomes a single null; otherwise count sets the loop length, and the
            // iterator must yield exactly that many elements.
            return writeNullable(iterator, it -> {
                counter.countSequence(count);
                graphWriter.writeSeqStart(count);
                for (int index = 0; index < count; index++) {
                    // Passes true only for index 0, so the encoder can skip the separator before
                    // the first element.
                    graphWriter.writeElementSeparator(index == 0);
                    // Uses the outer unseparated writer explicitly, because the parameter of the
                    // same name shadows that field.
                    elementWriter.write(TransporterImpl.this.elementWriter, it.next());
                }
                // Checked only when assertions are on: the iterator must hold exactly count
                // elements.
                assert !it.hasNext();
                graphWriter.writeSeqEnd();
            });
        }

        @Override
        public <K, V> ValueWriter writeMap(int count,
                @Nullable ObjectIterator<RMap.Entry<K, V>> iterator, GenericWriter<K> keyWriter,
                GenericWriter<V> valueWriter) throws IOException
        {
            // Same layout as writeSequence, with each entry written as a key and then its value.
            return writeNullable(iterator, it -> {
                counter.countMap(count);
                graphWriter.writeMapStart(count);
                for (int index = 0; index < count; index++) {
                    graphWriter.writeElementSeparator(index == 0);
                    RMap.Entry<K, V> entry = it.next();
                    // Keys and values are written through the unseparated writer, so neither takes
                    // a field slot.
                    keyWriter.write(elementWriter, entry.key());
                    // no separator between key and value
                    graphWriter.writeElementSeparator(false);
                    valueWriter.write(elementWriter, entry.value());
                }
                assert !it.hasNext();
                graphWriter.writeMapEnd();
            });
        }

        /**
         * Writes the fields of a beamable as an object, unless the reference handler has
         * already presented it.
         */
        private <T extends Beamable> void writeBeamableFields(@NotNull T target,
                @NotNull ValueWriter valueWriter, @Nullable GenericWriter<?>[] genericWriters)
                throws IOException
        {
            assert graphWriter != null;
            InternalBeamableDef t = BeamRegistry.defOf(target);
            assert t.beamInfo.kind == InternalBeamInfo.Kind.NON_ABSTRACT_CLASS
                    || t.beamInfo.kind == InternalBeamInfo.Kind.ENUM
                    || t.beamInfo.kind == InternalBeamInfo.Kind.PARTICLE
                    || t.beamInfo.kind == InternalBeamInfo.Kind.INTERNAL;
            // Faceless values and everything nested in them bypass reference tracking while
            // facelessDepth is above zero.
            boolean faceless = target instanceof FacelessBeamableValue;
            if (faceless) {
                facelessDepth++;
            }
            try {
                // Inside a faceless value the object id is 0. Otherwise the handler is given
                // writeReference to emit a reference, and ALREADY_PRESENT means the object is not
                // written again.
                int objectId = facelessDepth > 0 ? 0 : referenceHandler.presentBeamable(this::writeReference, target);
                if (facelessDepth > 0 || objectId != TransporterReferenceHandler.ALREADY_PRESENT) {
                    // When exported beam info exists, the registry's def for its vendor and class
                    // ids is written, and its field list drives the frame; the fields themselves
                    // still come from t.
                    InternalBeamableDef def = t.beamInfo.exportedBeamInfo != null
                            ? BeamRegistry.defById(t.beamInfo.exportedBeamInfo.vendorId, t.beamInfo.exportedBeamInfo.classId)
                            : t;
                    BeamFrame frame = new BeamFrame(def);
                    // Pushed before any field is written, so the field writer's writeSeparated
                    // finds this frame.
                    beamStack.push(frame);
                    graphWriter.writeBeamable(def, objectId);
                    counter.countObject(def);
                    t.writeFields(valueWriter, target, genericWriters);
                    // Too many fields fail earlier, in nextField. Too few fail here: for example,
                    // fieldCount 3 with 2 written gives missing 1 and an IOException.
                    int missing = def.fieldCount - frame.fieldsWritten;
                    if (missing != 0) {
                        throw new IOException(def + ": not all fields written, should be "
                                + def.fieldCount + " fields, but " + missing + " fields yet missing");
                    }
                    // The object end is written and the frame popped only after the field count
                    // has been checked.
                    graphWriter.writeEnd();
                    assert beamStack.peek() == frame;
                    beamStack.pop();
                }
            }
            finally {
                // Runs on every exit, so the depth is restored even when writing fails.
                if (faceless) {
                    facelessDepth--;
                    assert facelessDepth >= 0;
                }
            }
        }

        /**
         * A null value still takes its slot, written as the encoder's null.
         */
        private <T> ValueWriter writeNullable(@Nullable T value, IoConsumer<@NotNull T> nonNullWriter)
                throws IOException
        {
            return writeSeparated(() -> {
                if (value == null) {
                    graphWriter.writeNull();
                }
                else {
                    nonNullWriter.accept(value);
                }
            });
        }

        /**
         * Wraps a value in field separator, field name and field end when writing fields.
         */
        private ValueWriter writeSeparated(IoRunnable runnable) throws IOException
        {
            // The separator flag is true only before the first field, since fieldsWritten is
            // checked before nextField increments it.
            if (separated) {
                BeamFrame frame = beamStack.peek();
                graphWriter.writeElementSeparator(frame.fieldsWritten == 0);
                graphWriter.writeField(frame.nextField());
            }
            runnable.run();
            if (separated) {
                // The encoder's flushWriter runs after each field value, and only in field mode.
                graphWriter.flushWriter();
            }
            return this;
        }

        /**
         * Compares version ordinals. For example, with version V2, a feature that needs V9 throws
         * IllegalStateException with this message.
         */
        private void checkVersion(Version version, String feature)
        {
            if (settings.version.ordinal() < version.ordinal()) {
                throw new IllegalStateException(feature + ": Current version " + settings.version
                        + " is too low. Please use version " + version
                        + " or higher. And be sure that the materializing side is compatible.");
            }
        }

        /**
         * Passed to the reference handler as the callback that writes a reference through the
         * current encoder.
         */
        private void writeReference(int value) throws IOException
        {
            graphWriter.writeReference(value);
        }
    }

    /**
     * Writes directly to the encoder with no separators, field names or null handling; only
     * strings are counted.
     */
    private final class ParticleWriterImpl implements BeamableParticleWriter
    {
        @Override
        public void writeBoolean(boolean value) throws IOException
        {
            graphWriter.writeBooleanValue(value);
        }

        @Override
        public void writeByte(byte value) throws IOException
        {
            graphWriter.writeByte(value);
        }

        @Override
        public void writeInt(int value) throws IOException
        {
            graphWriter.writeCount(value);
        }

        @Override
        public void writeLong(long value) throws IOException
        {
            graphWriter.writeLong(value);
        }

        @Override
        public void writeDouble(double value) throws IOException
        {
            graphWriter.writeDouble(value);
        }

        @Override
        public void writeString(@NotNull String value) throws IOException
        {
            boolean reused = graphWriter.writeString(value);
            counter.countString(value.length(), reused);
        }
    }

    /**
     * Fills all WRITER_COUNT slots with writeAny, so any writers[0] or writers[1] lookup in
     * writeBeamable finds a writer.
     */
    private static GenericWriter<?>[] createAnyWriters()
    {
        GenericWriter<?>[] result = new GenericWriter<?>[WRITER_COUNT];
        GenericWriter<?> any = ValueWriter::writeAny;
        for (int i = 0; i < WRITER_COUNT; i++) {
            result[i] = any;
        }
        return result;
    }

    /**
     * Tracks progress through one beamable's fields by walking its def's linked list of field
     * nodes.
     */
    private final class BeamFrame
    {
        private final InternalBeamableDef<?> def;
        private FieldNode cursor;
        private int fieldsWritten;

        BeamFrame(InternalBeamableDef<?> def)
        {
            this.def = def;
            // Starts at the def's first field, so the first nextField call returns that field.
            cursor = def.firstField;
        }

        private MessageFieldDef nextField() throws IOException
        {
            // Asking for more fields than the def lists is reported as a corrupt tunnel.
            if (cursor == null) {
                throw new CorruptTunnelException(tunnel,
                        "snh: no more fields to write in class def " + def);
            }
            MessageFieldDef result = cursor.field;
            cursor = cursor.next;
            // Drives both the first-separator check in writeSeparated and the missing-field check
            // in writeBeamableFields.
            fieldsWritten++;
            return result;
        }
    }
}
