/*
 * A writable solo holding a single non-null value of element type E. The value is kept locally or,
 * once objectbased, in the transaction's solo change manager. Reads go through get(); writes go
 * through base-class helpers that receive the old value, the new value and an ObjectChangeEvent
 * factory. Persistence delegates the element itself to GenericReader/GenericWriter slot 0 after
 * the base solo state. ObjectBindingManager keeps the solo in step with an RObject source by
 * listening for its changes.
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

public final class WObjectImpl<E extends Object/*non-null*/>
extends AbstractWSolo<WObject<E>, RObject<E>, ObjectChangeEvent<E>, E>
implements WObject<E>
        {
    /**
     * Beam identity (779, 4755), matching the WObjectImpl entry in _ScottysAgent.
     */
    public static final BeamInfo<WObjectImpl> BEAM_INFO = BeamInfo.ofInternal(WObjectImpl.class, WObject.BEAM_INFO, 779, 4755);
    private @NotNull E /*non-null*/ value;

    /**
     * Throws NullPointerException for a null initial value; the non-null rule for value starts
     * here.
     */
    public WObjectImpl(@NotNull E /*non-null*/ value0) {
        java.util.Objects.requireNonNull(value0);
value = value0;
        }

    /**
     * Rs[0] is the reader for the element type, and the base state is read by super(R) first.
     */
    public WObjectImpl(BeamableObjectReader/*non-null*/ R,
        GenericReader /*non-null*/ [] /*non-null*/ Rs) throws IOException {
        super(R);
        {
            ValueReader/*non-null*/ r_ =
                R.position("value");
            {
                Object/*non-null*/ value_;
                value_ = /*non-null*/ Rs[0].read(r_);
                // Because of erasure the cast to E is unchecked, so a reader producing the wrong
                // type fails only later, where the value is used as E.
                value = (@NotNull E /*non-null*/) value_;
            }
        }
    }

    
    /**
     * Ws[0] writes the element after writeSoloState. The value comes from get(), so an objectbased
     * instance writes its transaction value.
     */
    static void writeState(final WObjectImpl<?> /*non-null*/ THIS, final ValueWriter /*non-null*/ W,
        GenericWriter /*non-null*/ [] /*non-null*/ Ws) throws IOException {
        writeSoloState(THIS, W);
        {
            Object /*non-null*/ value_;
            value_ = /*non-null*/ THIS.get();
            Ws[0].write(W, value_);
        }
    }

    
    @Override
    @NotNull public WObject<E> /*non-null*/ set(@NotNull E value_) {
        // Arguments run left to right: get() fetches the old value, then requireNonNull rejects a
        // null new value before setWithSupplier is called.
        setWithSupplier(get(),
            java.util.Objects.requireNonNull(value_),
            (oldValue_, newValue_, newRevision_)
                -> ObjectChangeEvent.of(this, this.revision(), newRevision_, oldValue_, newValue_));
        return this;
    }
    @Override
    @NotNull public WObject<E> /*non-null*/ apply(@NotNull final ObjectChangeEvent<E> /*non-null*/ vce_) {
        // Applies the event's new value at the event's own revision through setRevisioned, instead
        // of letting the base class pick a revision as set does.
        setRevisioned(get(),
        vce_.newValue(),
        vce_.newRevision(),
        (oldValue_, newValue_, newRevision_)
        -> ObjectChangeEvent.of(this, this.revision(), newRevision_, oldValue_, newValue_));
        return this;
        }

    
    @Override
    public @NotNull E /*non-null*/ get() {
        // Objectbased instances read from the solo change manager of Txn.current(); otherwise the
        // local field is returned.
        if (this._isObjectbased()) {
Txn txn_ = Txn.current();
            return txn_.objectbase().soloChangeManager().get(this, txn_);
        }
        else {
            return value; }
    }

    @Override
    public @NotNull SoloSync syncWith(
                WObject<E> /*non-null*/ other) {
        return new ObjectSync<>(this, other);
    }

    /**
     * Writes the field directly, with no change event and no objectbase routing.
     */
    @Override
    public void _set(@NotNull E newValue) {
        value = newValue;
    }

    @Override
    public @NotNull E _get() {
        return value;
    }

    
    @Override
    public AbstractWSolo<WObject<E>, RObject<E>, ObjectChangeEvent<E>, E>.SoloBinding _createBindingManager(
        RObject<E> /*non-null*/ source) {
        return new ObjectBindingManager(source);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * get() already returns non-null here, so getOrNull never returns null for this type.
     */
    @Override
    public @NotNull E getOrNull() {
        return this.get();
    }

private final class ObjectBindingManager
    extends AbstractWSolo<WObject<E>, RObject<E>, ObjectChangeEvent<E>, E>.SoloBinding
    {
    private ObjectBindingManager(RObject<E>/*non-null*/ source) {
        super(source);
        // Registers for the source's changes, then copies the source's current value through set,
        // which also applies the null check.
        source.onChanged(this);
        updateTarget(source.get());
        }
            
    @Override
    public void accept(ObjectChangeEvent<E> vce) {
        // Each source change forwards its new value to applyWhileSetting from the base class.
        applyWhileSetting(vce.newValue());
    }

    @Override
    void updateTarget(E newValue) {
        WObjectImpl.this.set(newValue);
    }

    @Override
    void unregister(RObject<E> /*non-null*/ source) {
        // Removes the listener that the constructor added.
        source.offChanged(this);
    }
    }
}
