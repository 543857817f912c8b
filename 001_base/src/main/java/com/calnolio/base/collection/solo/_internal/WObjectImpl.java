/*
 * A writable solo holding a non-null object of type E, stored in a field or, when objectbased,
 * read through the current transaction. set and apply pass the current value and a change-event
 * factory to the inherited storeValue, with apply also forwarding the event's revision.
 * Persistence uses the first element of the supplied generic reader/writer arrays to read and
 * write E after the shared solo state. A binding manager copies a dependency's value in through
 * set.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Implements a solo that stores an object.
 * Specialised implementations for primitive values exist, see for example {@link WIntImpl}.
 */
public final class WObjectImpl<@NotNull E>
        extends AbstractWSolo<WObject<E>, RObject<E>, ObjectChangeEvent<E>, E>
        implements WObject<E> {

    /** Unique, immutable descriptor that scotty uses for storing and re-constructing instances. */
    public static final BeamInfo<WObjectImpl> BEAM_INFO = BeamInfo.ofInternal(WObjectImpl.class, WObject.BEAM_INFO, 0x30b, 0x1293);

    /** Stores the current state. */
    private @NotNull
    E value;

    /**
     * requireNonNull fails fast with NullPointerException for a null initial value.
     */
    public WObjectImpl(@NotNull E value) {
        this.value = Objects.requireNonNull(value);
    }

    public WObjectImpl(BeamableObjectReader r, GenericReader[] genericReaders) throws IOException {
        super(r);
        // super(r) reads base state first; then the reader is moved to "value".
        ValueReader vr = r.position("value");
        // The first generic reader decodes E; the cast is unchecked, so a mismatched type surfaces
        // later, where the value is used as E.
        this.value = (E) genericReaders[0].read(vr);
    }

    static void writeValue(WObjectImpl<?> self, ValueWriter vw, GenericWriter[] genericWriters) throws IOException {
        // Base solo state is written before the value, matching the reader constructor's order.
        writeSolo(self, vw);
        // Writes get, the transaction-visible value when objectbased.
        genericWriters[0].write(vw, self.get());
    }

    @Override
    public @NotNull
    WObject<E> set(@NotNull E v) {
        // A null v is rejected by requireNonNull before storeValue runs, so no event is built for
        // it.
        storeValue(this.get(), Objects.requireNonNull(v), (oldV, newV, newRev) -> ObjectChangeEvent.of(this, revision(), newRev, oldV, newV));
        return this;
    }

    @Override
    public @NotNull
    WObject<E> apply(@NotNull ObjectChangeEvent<E> event) {
        // Forwards the event's revision, so the stored revision follows the applied event.
        storeValue(this.get(), event.newValue(), event.newRevision(), (oldV, newV, newRev) -> ObjectChangeEvent.of(this, revision(), newRev, oldV, newV));
        return this;
    }

    @Override
    public @NotNull
    E get() {
        // Objectbased instances read from the transaction's solo change manager; otherwise from
        // the field through _get.
        if (_isObjectbased()) {
            Txn tx = Txn.current();
            return tx.objectbase().soloChangeManager().get(this, tx);
        }
        return _get();
    }

    @Override
    public @NotNull
    SoloSync syncWith(WObject<E> other) {
        return new ObjectSoloSync<>(this, other);
    }

    @Override
    public void _set(@NotNull E val) {
        // Writes the field directly with no event and no storeValue revision.
        this.value = val;
    }

    @Override
    public @NotNull
    E _get() {
        // Raw field read, bypassing the transaction lookup in get.
        return value;
    }

    @Override
    public AbstractWSolo<WObject<E>, RObject<E>, ObjectChangeEvent<E>, E>.SoloBinding _createBindingManager(RObject<E> dependency) {
        return new ObjectBindingManager(dependency);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public @NotNull
    E getOrNull() {
        // Same as get; the value is never null here.
        return get();
    }

    /**
     * Copies the value of its dependency into its own value storage.
     */
    private final class ObjectBindingManager extends AbstractWSolo<WObject<E>, RObject<E>, ObjectChangeEvent<E>, E>.SoloBinding {

        private ObjectBindingManager(RObject<E> dependency) {
            // Base setup runs before the listener is registered and the initial value is copied.
            super(dependency);

            // register ourselves as a listener with the dependency and copy the initial value
            dependency.onChanged(this);
            this.applyValue(dependency.get());
        }

        @Override
        public void accept(ObjectChangeEvent<E> changeEvent) {
            // Incoming values go through applyWhileSetting instead of calling set directly.
            applyWhileSetting(changeEvent.newValue());
        }

        @Override
        void applyValue(E value) {
            // Goes through set, so bound values also pass the null check and raise change events.
            WObjectImpl.this.set(value);
        }

        @Override
        void release(RObject<E> conn) {
            // Undoes the onChanged registration from the constructor.
            conn.offChanged(this);
        }

    }
}
