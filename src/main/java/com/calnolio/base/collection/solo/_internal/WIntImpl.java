/*
 * A writable int solo that keeps its value in a field or, when objectbased, reads it through the
 * current transaction. set passes the current value and an event factory to setWithSupplier; apply
 * also passes the event's revision to setRevisioned. writeState and the reader constructor persist
 * the int after the shared solo state. A binding manager copies a dependency's value in through
 * set.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.IntChangeEvent;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WInt;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class WIntImpl
        extends AbstractWSolo<WInt, RInt, IntChangeEvent, Integer>
        implements WInt {

    /**
     * Descriptor scotty uses to store and reconstruct instances; beamId returns its id.
     */
    public static final BeamInfo<WIntImpl> BEAM_INFO = BeamInfo.ofInternal(WIntImpl.class, WInt.BEAM_INFO, 0x30b, 0x1290);

    /**
     * Current value when not objectbased; get ignores it otherwise.
     */
    private int value;

    public WIntImpl(int value) {
        this.value = value;
    }

    public WIntImpl(BeamableObjectReader r) throws IOException {
        // Base state is read before the "value" position.
        super(r);
        this.value = r.position("value").readInt();
    }

    static void writeState(WIntImpl self, ValueWriter vw) throws IOException {
        // Shared solo state is written first, then the int, matching the reader constructor.
        writeSoloState(self, vw);
        vw.writeInt(self.get());
    }

    @Override
    public @NotNull
    WInt set(int value) {
        // The old value comes from get; the lambda builds the IntChangeEvent from revision() and
        // the new revision.
        setWithSupplier(this.get(), value, (oldV, newV, newRev) -> IntChangeEvent.of(this, revision(), newRev, oldV, newV));
        return this;
    }

    @Override
    public @NotNull
    WInt apply(@NotNull IntChangeEvent event) {
        // Forwards the event's newRevision, so the stored revision follows the applied event.
        setRevisioned(this.get(), event.newValue(), event.newRevision(), (oldV, newV, newRev) -> IntChangeEvent.of(this, revision(), newRev, oldV, newV));
        return this;
    }

    @Override
    public int get() {
        // Objectbased instances read through the current transaction's solo change manager instead
        // of the field.
        if (_isObjectbased()) {
            Txn tx = Txn.current();
            return tx.objectbase().soloChangeManager().get(this, tx);
        }
        return value;
    }

    @Override
    public @NotNull
    SoloSync syncWith(WInt other) {
        return new IntSync(this, other);
    }

    @Override
    public void _set(Integer value) {
        // Direct field write with no event; a null Integer throws NullPointerException on
        // unboxing.
        this.value = value;
    }

    @Override
    public @NotNull
    Integer _get() {
        // Raw field read that skips the transaction lookup.
        return value;
    }

    @Override
    public AbstractWSolo<WInt, RInt, IntChangeEvent, Integer>.SoloBinding _createBindingManager(RInt dependency) {
        return new IntBindingManager(dependency);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public @NotNull
    Integer getOrNull() {
        // Boxes get, so never null.
        return get();
    }

    /**
     * Copies the value of its dependency into its own value storage.
     */
    private final class IntBindingManager extends AbstractWSolo<WInt, RInt, IntChangeEvent, Integer>.SoloBinding {

        private IntBindingManager(RInt dependency) {
            // Base setup runs before the listener is registered and the initial value is copied.
            super(dependency);

            // register ourselves as a listener with the dependency and copy the initial value
            dependency.onChanged(this);
            this.updateTarget(dependency.get());
        }

        @Override
        public void accept(IntChangeEvent changeEvent) {
            // New dependency values go through applyWhileSetting.
            applyWhileSetting(changeEvent.newValue());
        }

        @Override
        void updateTarget(Integer value) {
            // Uses set, so bound values raise the usual change events.
            WIntImpl.this.set(value);
        }

        @Override
        void unregister(RInt conn) {
            // Removes the listener registered in the constructor.
            conn.offChanged(this);
        }

    }
}
