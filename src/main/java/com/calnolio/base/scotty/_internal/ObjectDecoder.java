/*
 * Decodes values and beamable objects from a particle tunnel, and leaves the format-specific steps
 * (null flags, field names, untyped values, the end marker) to subclasses. A typed beamable read
 * first consumes the null flag. In uncompressed tunnels it then tries the plain collection
 * encodings, and otherwise it delegates to readBeamableObject. readBeamedShape opens a FieldCursor
 * over one object's fields and lets the def's read handler pull fields through it. It then skips
 * what is left, registers the result under its object number and converts it to the requested
 * class. Every typed read on the cursor goes through field(), which lines up the tunnel's next
 * field name with the field the def expects next.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IBooleanList;
import com.calnolio.base.collection.list.IDoubleList;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.ILongList;
import com.calnolio.base.collection.list.RBooleanList;
import com.calnolio.base.collection.list.RByteList;
import com.calnolio.base.collection.list.RDoubleList;
import com.calnolio.base.collection.list.RIntList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.RLongList;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.collection.map.IMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISetBuilder;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.tree._internal.Children;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.sugar.IoSupplier;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.Legacy;
import com.calnolio.base.scotty.MaterializerReferenceHandler;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the binary and the JSON decoder: reads values and materializes beamables field by field.
 */
@SuppressWarnings("unchecked")
public abstract class ObjectDecoder implements ValueReader, BeamableParticleReader {

    /**
     * Used if no specific readers for generics (e.g. {@code List<Beamable>}) were provided,
     * the counterpart of {@link TransporterImpl#ANY_GENERIC_WRITERS}.
     */
    public static final GenericReader<?>[] ANY_GENERIC_READERS = createAnyReaders();

    /**
     * These three fields are copied once from the materializer in the constructor, while its
     * legacy and unsafe flag are read again on each use.
     */
    final AbstractMaterializer<?> materializer;
    final RParticleTunnel tunnel;
    final CounterImpl<?> counter;
    /** the beamables read so far, by object number */
    final MaterializerReferenceHandler beamables;
    /** marks elements that are skipped */
    final GenericReader<?> skipReader = ValueReader::readAny;
    /** marks beamables that are skipped */
    final GenericReader<?>[] noReaders = {};

    ObjectDecoder(AbstractMaterializer<?> materializer) {
        this.materializer = materializer;
        this.tunnel = materializer.tunnel;
        this.counter = materializer.counter;
        this.beamables = materializer.referenceHandler;
    }

    /** Whether the tunnel is in the V9 format. */
    abstract boolean isCompressed();

    /** Reads the end of the object graph. */
    abstract void expectEnd() throws IOException;

    /** Reads a null if there is one. */
    abstract boolean readNullFlag() throws IOException;

    /**
     * readBeamable calls this only after the null flag was consumed and no collection encoding
     * applied, and passes the type-argument readers on unchanged.
     */
    abstract <T extends Beamable> @NotNull T readBeamableObject(@NotNull Class<T> cls, GenericReader<?>... readers) throws IOException;

    /**
     * readBeamedShape calls this before it checks the def, so a cursor exists even for unknown or
     * skipped beamables and their fields can still be skipped.
     */
    abstract @NotNull FieldCursor openFields(@NotNull BeamableDefHolder holder, int objectIndex);

    /** Reads a value written by {@code ValueWriter.writeAny}. */
    abstract @NotNull Object readUntyped() throws IOException;

    @Override
    public final <T> @Nullable T readNullable(@NotNull GenericReader<@NotNull T> elementReader) throws IOException {
        // The null flag is consumed first, and the element reader runs on this decoder only when
        // no null was written.
        return readNullFlag() ? null : elementReader.read(this);
    }

    @Override
    public final @NotNull Object readAny() throws IOException {
        return readUntyped();
    }

    @Override
    public final <T extends Beamable> @NotNull T readBeamable(@NotNull Class<T> expectedType) throws IOException {
        // Every generic slot then reads with readAny, so collection elements come back as whatever
        // readUntyped produces.
        return readBeamable(expectedType, ANY_GENERIC_READERS);
    }

    @Override
    public final <T extends Beamable> @NotNull T readBeamable(@NotNull Class<T> expectedType, GenericReader<?>... typeArgumentReaders) throws IOException {
        // A beamable read this way must not be null; a nullable one is read through readNullable,
        // which consumes the flag itself.
        if (readNullFlag()) {
            throw new CorruptTunnelException(tunnel, "unexpected null, " + expectedType.getName() + " expected");
        }
        // Compressed (V9) tunnels never take the collection path, and in the others readCollection
        // returns null for non-collection types, which falls through to readBeamableObject.
        final Beamable collection = isCompressed() ? null : readCollection(expectedType, typeArgumentReaders);
        return collection != null ? expectedType.cast(collection) : readBeamableObject(expectedType, typeArgumentReaders);
    }

    /**
     * V1 and V2 beam lists, sets and maps as plain arrays, sequences and maps ({@link TransporterImpl}):
     * reads them back by the expected type, null for other types.
     */
    private @Nullable Beamable readCollection(@NotNull Class<?> cls, GenericReader<?>[] readers) throws IOException {
        // The primitive list types are tested before RList, so a class matching both takes the
        // primitive array path.
        if (RBooleanList.class.isAssignableFrom(cls)) {
            return IBooleanList.of(readBooleanArray());
        }
        if (RByteList.class.isAssignableFrom(cls)) {
            return ByteListTrojan.createInternal(readByteArray());
        }
        if (RIntList.class.isAssignableFrom(cls)) {
            return IIntList.of(readIntArray());
        }
        if (RLongList.class.isAssignableFrom(cls)) {
            return ILongList.of(readLongArray());
        }
        if (RDoubleList.class.isAssignableFrom(cls)) {
            return IDoubleList.of(readDoubleArray());
        }
        if (RList.class.isAssignableFrom(cls) && !Children.class.isAssignableFrom(cls)) {
            // Children types are left to readBeamableObject. readers[0] reads each element, and
            // the list builder gets the element count as its initial capacity while the trimmer
            // returns the builder unchanged.
            return readSequence(IListBuilder::ofInitialCapacity, (b, i, e) -> b.inject(e), (b, n) -> b, (GenericReader<Object>) readers[0]).build();
        }
        if (RSet.class.isAssignableFrom(cls) && !Children.class.isAssignableFrom(cls)) {
            return readSequence(n -> ISetBuilder.of(), (b, i, e) -> b.inject(e), (b, n) -> b, (GenericReader<Object>) readers[0]).build();
        }
        if (RMap.class.isAssignableFrom(cls)) {
            // readers[0] reads the keys and readers[1] the values, so at least two readers are
            // needed here.
            return readMap(n -> IMapBuilder.of(), (b, i, k, v) -> b.inject(k, v), (b, n) -> b,
                    (GenericReader<Object>) readers[0], (GenericReader<Object>) readers[1]).build();
        }
        return null;
    }

    @Override
    public final <T extends BeamableParticle> @NotNull T readBeamableParticle(@NotNull BeamInfo<T> beamInfo) throws IOException {
        // The def is found by the vendor and class id of beamInfo, and its particle handler reads
        // straight from this decoder, not through a field cursor.
        final InternalBeamableDef<T> def = (InternalBeamableDef<T>) BeamRegistry.defById(beamInfo.vendorId, beamInfo.classId);
        return def.beamableParticleReadHandler.read(this);
    }

    @Override
    public final <T extends BeamableParticle> void validate(T particle, BeamInfo<T> beamInfo) {
        // Validation runs only when the materializer is not unsafe.
        if (!materializer.unsafe) {
            beamInfo.validate(particle);
        }
    }

    /**
     * Reads the fields of a beamable with the read handler of its def, or skips them if the beamable is
     * skipped ({@link #noReaders}) or its class is unknown. Returns null if skipped.
     */
    final <T extends Beamable> @Nullable T readBeamedShape(@NotNull BeamableDefHolder holder, int objectIndex,
            @NotNull Class<T> cls, GenericReader<?>[] readers) throws IOException {
        final FieldCursor cursor = openFields(holder, objectIndex);
        final InternalBeamableDef<?> def = holder.beamableDef;
        // noReaders is compared by identity, so only that exact array marks a skipped beamable,
        // not just any empty array.
        if (def == null || readers == noReaders) {
            cursor.skipRest();
            return null;
        }
        // enterBeamable and exitBeamable bracket the read of this object, so nested beamables are
        // counted inside it.
        counter.enterBeamable(def.beamInfo.clazz.getName());
        counter.countObject(def);
        final Beamable result = def.readObject(cursor, readers);
        // Trailing fields unknown to the def are skipped so the tunnel stands after this object.
        // register then does nothing if the handler already registered the object itself, because
        // the cursor's registration flag was cleared by that first call.
        cursor.skipRest();
        cursor.register(result);
        counter.exitBeamable();
        return convert(def, result, cls);
    }

    private <T extends Beamable, S extends Beamable> @NotNull T convert(InternalBeamableDef<S> def, Beamable read, Class<T> cls) throws IOException {
        // If the result is not of the requested class, the def's converters are tried in order and
        // the first whose target class is cls or a subtype of it wins. With none, the tunnel
        // counts as corrupt.
        if (!cls.isInstance(read)) {
            for (Converter<S> converter : def.beamInfo.converters()) {
                if (cls.isAssignableFrom(converter.targetClass)) {
                    return cls.cast(converter.converter.apply((S) read));
                }
            }
            throw new CorruptTunnelException(tunnel, cls.getName() + " expected, was " + def.className());
        }
        return cls.cast(read);
    }

    private static GenericReader<?>[] createAnyReaders() {
        final GenericReader<Object> any = ValueReader::readAny;
        // One readAny reader fills every slot, so any type-argument index a collection read uses
        // gets the same reader.
        final GenericReader<?>[] result = new GenericReader<?>[TransporterImpl.WRITER_COUNT];
        Arrays.fill(result, any);
        return result;
    }

    /**
     * Walks the fields of one beamable in the tunnel and hands them to the def's read handler by name:
     * fields unknown to the def are skipped, fields missing in the tunnel are supplied by their legacy.
     */
    abstract class FieldCursor implements InternalBeamableObjectReader, ValueReader, Legacy.FieldValuesAccess {
        private final @Nullable InternalBeamableDef<?> def;
        private final int objectIndex;
        /** the values read so far, for the legacies: any field may miss in a tunnel with field names (V1, V2, JSON) */
        private final @Nullable Map<String, Object> values;
        /**
         * The def field the read handler is expected to read next. It starts at def.firstField and
         * is null for an unknown def or once all fields are used.
         */
        private @Nullable FieldNode next;
        /**
         * One-name lookahead: fetched tells whether tunnelField already holds the next name, and
         * it is reset after each consumed or skipped field so the following call reads a new one.
         */
        private @Nullable String tunnelField;
        private boolean fetched;
        /**
         * Cleared by the first registration or by enableRegistration(false), so register adds an
         * object at most once while it stays cleared.
         */
        private boolean registration = true;

        FieldCursor(@Nullable InternalBeamableDef<?> def, boolean fieldsMayMiss, int objectIndex) {
            this.def = def;
            this.objectIndex = objectIndex;
            this.values = def != null ? new HashMap<>() : null;
            this.next = def == null ? null : def.firstField;
        }

        /** Returns the name of the next field in the tunnel, null at the end of the beamable. */
        abstract @Nullable String nextFieldName() throws IOException;

        /** Skips the value of the current field. */
        abstract void skipField() throws IOException;

        /**
         * nextFieldName is called at most once per tunnel field, so repeated checks of the same
         * field don't advance the tunnel.
         */
        private @Nullable String tunnelField() throws IOException {
            if (!fetched) {
                tunnelField = nextFieldName();
                fetched = true;
            }
            return tunnelField;
        }

        /**
         * After the end is reached, fetched stays true with a null name, so a second call reads
         * nothing further.
         */
        final void skipRest() throws IOException {
            while (tunnelField() != null) {
                skipField();
                fetched = false;
            }
        }

        private Object field(IoSupplier<?> reader) throws IOException {
            // next moves on before the tunnel is read, so a read that fails still leaves the
            // cursor on the following def field.
            final FieldNode node = next;
            if (node == null) {
                throw new IOException("no more fields to read in " + def.className());
            }
            next = node.next;
            final MessageFieldDef f = node.field;
            // skip the fields that are unknown or passed over, stop at a later field: this one is missing then
            while (tunnelField() != null && !named(f, tunnelField) && !has(node.next, tunnelField)) {
                skipField();
                fetched = false;
            }
            final Object value;
            // After the loop the tunnel is at its end, at this field or at a later one, and only
            // this field is read from the tunnel.
            if (tunnelField != null && named(f, tunnelField)) {
                value = reader.get();
                fetched = false;
            } else {
                // the default legacy of a mandatory field answers the cursor itself: missing
                value = ((InternalLegacy) materializer.legacy()).supplyValueOrDefault(def.beamInfo.clazz, f.fieldName, this, f.legacy != null ? f.legacy : a -> this);
                if (value == this) {
                    throw new CorruptTunnelException(tunnel, "field " + f.fieldInMessageName + " missing in " + def.className());
                }
            }
            // Every value read or supplied is kept by its Java field name for the legacies of
            // later fields. A null read through readNullable is stored as null, so get throws for
            // it just as for a field never read.
            if (values != null) {
                values.put(f.fieldName, value);
            }
            return value;
        }

        private boolean has(@Nullable FieldNode node, String name) {
            // Only the fields after the current one are scanned, which tells a later field apart
            // from one unknown to the def.
            for (; node != null; node = node.next) {
                if (named(node.field, name)) {
                    return true;
                }
            }
            return false;
        }

        private boolean named(MessageFieldDef f, String name) {
            // A tunnel field matches either by its name in the message or by its Java field name.
            return f.fieldInMessageName.equals(name) || f.fieldName.equals(name);
        }

        @Override
        public ValueReader position(String fieldName) throws IOException {
            // The search starts at next, so position can only move forward. Def fields passed over
            // get no legacy value and no entry in values, while the tunnel fields before the
            // target are skipped by the next field() call.
            FieldNode node = next;
            while (node != null && !named(node.field, fieldName)) {
                node = node.next;
            }
            if (node == null) {
                throw new IOException("no field " + fieldName + " to read in " + def.className());
            }
            next = node;
            return this;
        }

        @Override
        public void register(@NotNull Beamable object) throws IOException {
            // An object index of 0 is never registered.
            if (registration && objectIndex != 0) {
                registration = false;
                beamables.injectBeamable(object, objectIndex);
            }
        }

        @Override
        public <T extends Beamable> void validate(T beamable, BeamInfo<T> beamInfo) {
            if (!materializer.unsafe) {
                beamInfo.validate(beamable);
            }
        }

        @Override
        public BeamableObjectReader enableRegistration(boolean active) {
            registration = active;
            return this;
        }

        @Override
        public @NotNull Object get(String fieldName) {
            final Object value = getOrNull(fieldName);
            if (value == null) {
                throw new NoSuchElementException(fieldName);
            }
            return value;
        }

        @Override
        public @Nullable Object getOrNull(String fieldName) {
            return values == null ? null : values.get(fieldName);
        }

        @Override
        public <T> @Nullable T readNullable(@NotNull GenericReader<@NotNull T> elementReader) throws IOException {
            // Each typed read wraps the decoder's read in field(), so the value comes from the
            // tunnel only when the current tunnel field matches and from a legacy otherwise.
            return (T) field(() -> ObjectDecoder.this.readNullable(elementReader));
        }

        @Override
        public boolean readBoolean() throws IOException {
            // A legacy must supply a Boolean here, since the result is cast rather than converted.
            return (Boolean) field(ObjectDecoder.this::readBoolean);
        }

        @Override
        public boolean @NotNull [] readBooleanArray() throws IOException {
            return (boolean[]) field(ObjectDecoder.this::readBooleanArray);
        }

        @Override
        public byte readByte() throws IOException {
            // The Number cast lets a legacy supply any numeric type, which is then narrowed. For
            // example, an Integer 300 for a byte field becomes 44, the low eight bits of 300.
            return ((Number) field(ObjectDecoder.this::readByte)).byteValue();
        }

        @Override
        public byte @NotNull [] readByteArray() throws IOException {
            return (byte[]) field(ObjectDecoder.this::readByteArray);
        }

        @Override
        public int readInt() throws IOException {
            return ((Number) field(ObjectDecoder.this::readInt)).intValue();
        }

        @Override
        public int @NotNull [] readIntArray() throws IOException {
            return (int[]) field(ObjectDecoder.this::readIntArray);
        }

        @Override
        public long readLong() throws IOException {
            return ((Number) field(ObjectDecoder.this::readLong)).longValue();
        }

        @Override
        public long @NotNull [] readLongArray() throws IOException {
            return (long[]) field(ObjectDecoder.this::readLongArray);
        }

        @Override
        public double readDouble() throws IOException {
            return ((Number) field(ObjectDecoder.this::readDouble)).doubleValue();
        }

        @Override
        public double @NotNull [] readDoubleArray() throws IOException {
            return (double[]) field(ObjectDecoder.this::readDoubleArray);
        }

        @Override
        public @NotNull String readString() throws IOException {
            return (String) field(ObjectDecoder.this::readString);
        }

        @Override
        public @NotNull Object readAny() throws IOException {
            return field(ObjectDecoder.this::readAny);
        }

        @Override
        public <T extends BeamableParticle> @NotNull T readBeamableParticle(@NotNull BeamInfo<T> beamInfo) throws IOException {
            return (T) field(() -> ObjectDecoder.this.readBeamableParticle(beamInfo));
        }

        @Override
        public <T extends Beamable> @NotNull T readBeamable(@NotNull Class<T> expectedType) throws IOException {
            return (T) field(() -> ObjectDecoder.this.readBeamable(expectedType));
        }

        @Override
        public <T extends Beamable> @NotNull T readBeamable(@NotNull Class<T> expectedType, GenericReader<?>... typeArgumentReaders) throws IOException {
            return (T) field(() -> ObjectDecoder.this.readBeamable(expectedType, typeArgumentReaders));
        }

        @Override
        public <SEQ, E> @NotNull SEQ readSequence(@NotNull Creator<SEQ> creator, @NotNull SequenceInjector<SEQ, E> injector,
                @NotNull Trimmer<SEQ> trimmer, @NotNull GenericReader<E> elementReader) throws IOException {
            return (SEQ) field(() -> ObjectDecoder.this.readSequence(creator, injector, trimmer, elementReader));
        }

        @Override
        public <MAP, K, V> @NotNull MAP readMap(@NotNull Creator<MAP> creator, @NotNull MapInjector<MAP, K, V> injector,
                @NotNull Trimmer<MAP> trimmer, @NotNull GenericReader<K> keyReader, GenericReader<V> valueReader) throws IOException {
            return (MAP) field(() -> ObjectDecoder.this.readMap(creator, injector, trimmer, keyReader, valueReader));
        }
    }
}
