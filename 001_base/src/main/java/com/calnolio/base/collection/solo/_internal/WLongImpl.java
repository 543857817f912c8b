/*
 * A writable long solo that keeps its value in a field or, when attached to an objectbase, reads
 * it through the current transaction. set and apply pass the current value and a change-event
 * factory to the inherited storeValue; apply also passes the event's revision. The reader
 * constructor and writeValue handle scotty persistence of the value after the shared solo state. A
 * binding manager copies a dependency's value in through set, so bound updates take the same path
 * as direct writes.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.LongChangeEvent;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WLong;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Persists through BEAM_INFO, with writeValue and the reader constructor handling the long after
 * the base solo state.
 */
public final class WLongImpl
        extends AbstractWSolo<WLong, RLong, LongChangeEvent, Long>
        implements WLong {

    /** Unique, immutable descriptor that scotty uses for storing and re-constructing instances. */
    public static final BeamInfo<WLongImpl> BEAM_INFO = BeamInfo.ofInternal(WLongImpl.class, WLong.BEAM_INFO, 0x30b, 0x1291);

    /** Stores the current state. */
    private long value;

    public WLongImpl(long value) {
        this.value = value;
    }

    public WLongImpl(BeamableObjectReader r) throws IOException {
        // Base state is read before the "value" position.
        super(r);
        this.value = r.position("value").readLong();
    }

    static void writeValue(WLongImpl self, ValueWriter vw) throws IOException {
        // Writes the shared solo state first, then the long, mirroring the order of the reader
        // constructor.
        writeSolo(self, vw);
        // Uses get, so an objectbased instance writes its transaction-visible value, not the raw
        // field.
        vw.writeLong(self.get());
    }

    @Override
    public @NotNull
    WLong set(long value) {
        // The old value comes from get, so it is the transaction-visible one when objectbased; the
        // lambda builds the LongChangeEvent from revision() and the revision storeValue assigns.
        storeValue(this.get(), value, (oldV, newV, newRev) -> LongChangeEvent.of(this, revision(), newRev, oldV, newV));
        return this;
    }

    @Override
    public @NotNull
    WLong apply(@NotNull LongChangeEvent event) {
        // Unlike set, this passes the event's newRevision, so the stored revision follows the
        // incoming event.
        storeValue(this.get(), event.newValue(), event.newRevision(), (oldV, newV, newRev) -> LongChangeEvent.of(this, revision(), newRev, oldV, newV));
        return this;
    }

    @Override
    public long get() {
        // When objectbased the value is read from the current transaction's solo change manager,
        // so the field is not consulted.
        if (_isObjectbased()) {
            Txn tx = Txn.current();
            return tx.objectbase().soloChangeManager().get(this, tx);
        }
        return value;
    }

    @Override
    public @NotNull
    SoloSync syncWith(WLong other) {
        return new LongSoloSync(this, other);
    }

    /**
     * Writes the field directly: no event is created and no revision passes through storeValue; a
     * null Long throws NullPointerException on unboxing.
     */
    @Override
    public void _set(Long value) {
        this.value = value;
    }

    @Override
    public @NotNull
    Long _get() {
        // Returns the raw field and skips the transaction lookup done by get.
        return value;
    }

    @Override
    public AbstractWSolo<WLong, RLong, LongChangeEvent, Long>.SoloBinding _createBindingManager(RLong dependency) {
        return new LongBindingManager(dependency);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public @NotNull
    Long getOrNull() {
        // Boxes get, so never null.
        return get();
    }

    /**
     * Copies the value of its dependency into its own value storage.
     */
    private final class LongBindingManager extends AbstractWSolo<WLong, RLong, LongChangeEvent, Long>.SoloBinding {

        private LongBindingManager(RLong dependency) {
            // The super constructor runs before the listener is registered.
            super(dependency);

            // register ourselves as a listener with the dependency and copy the initial value
            dependency.onChanged(this);
            this.applyValue(dependency.get());
        }

        @Override
        public void accept(LongChangeEvent changeEvent) {
            // New values from the dependency go through applyWhileSetting, not directly through
            // set.
            applyWhileSetting(changeEvent.newValue());
        }

        @Override
        void applyValue(Long value) {
            // Routes through set, so the copy produces the usual change event and revision.
            WLongImpl.this.set(value);
        }

        @Override
        void release(RLong conn) {
            // Removes the listener added in the constructor.
            conn.offChanged(this);
        }

    }
}
