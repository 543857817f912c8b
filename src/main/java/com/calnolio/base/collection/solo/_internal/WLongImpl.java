/*
 * A writable long solo whose value lives in its own field until it is objectbased; after that it
 * lives in the objectbase's solo change manager for the current transaction. get() picks the
 * source on every call. set() and apply() pass the current value, the new value and a
 * LongChangeEvent factory to base-class helpers, and apply() also forwards the event's revision.
 * The reader constructor and writeState persist the base solo state and then the long stored under
 * "value". LongBindingManager makes this solo follow an RLong source.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.LongChangeEvent;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WLong;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class WLongImpl
extends AbstractWSolo<WLong, RLong, LongChangeEvent, Long>
implements WLong
        {
    /**
     * Beam identity pair (779, 4753); _ScottysAgent lists and loads this same pair.
     */
    public static final BeamInfo<WLongImpl> BEAM_INFO = BeamInfo.ofInternal(WLongImpl.class, WLong.BEAM_INFO, 779, 4753);
    /**
     * This is the stored non-persistent value, if this object is not objectbased.
     */
private long /*non-null*/ value;

    public WLongImpl(long/*non-null*/ value0) {
value = value0;
    }

    /**
     * super(R) reads the base state first, then the long at position "value", in the same order
     * writeState writes them.
     */
    public WLongImpl(BeamableObjectReader/*non-null*/ R) throws IOException {
        super(R);
        {
            ValueReader/*non-null*/ r_ =
                R.position("value");
            value = /*non-null*/ r_.readLong();
        }
    }

    
    static void writeState(final WLongImpl /*non-null*/ THIS, final ValueWriter /*non-null*/ W) throws IOException {
        writeSoloState(THIS, W);
        {
            /*non-null*/ long value_;
            // Reads through get(), so an objectbased instance persists its transaction value
            // rather than the local field.
            value_ = /*non-null*/ THIS.get();
            W.writeLong(value_);
        }
    }

    
    @Override
    @NotNull public WLong /*non-null*/ set(long value_) {
        // get() supplies the old value. The base class calls the lambda with old value, new value
        // and new revision, and the lambda stamps the event with this solo's current revision().
        setWithSupplier(get(),
            value_,
            (oldValue_, newValue_, newRevision_)
                -> LongChangeEvent.of(this, this.revision(), newRevision_, oldValue_, newValue_));
        return this;
    }
    @Override
    @NotNull public WLong /*non-null*/ apply(@NotNull final LongChangeEvent /*non-null*/ vce_) {
        // Unlike set, this passes the event's own newRevision to setRevisioned, so the change is
        // applied at that given revision.
        setRevisioned(get(),
        vce_.newValue(),
        vce_.newRevision(),
        (oldValue_, newValue_, newRevision_)
        -> LongChangeEvent.of(this, this.revision(), newRevision_, oldValue_, newValue_));
        return this;
        }

    
    @Override
    public long get() {
        // An objectbased solo reads what the change manager holds for Txn.current(); the field is
        // used only when not objectbased.
        if (this._isObjectbased()) {
Txn txn_ = Txn.current();
            return txn_.objectbase().soloChangeManager().get(this, txn_);
        }
        else {
            return value; }
    }

    @Override
    public @NotNull SoloSync syncWith(
                WLong /*non-null*/ other) {
        return new LongSync(this, other);
    }

    /**
     * _set and _get touch the field directly: no objectbase routing and no change event. Unboxing
     * throws on null.
     */
    @Override
    public void _set(Long newValue) {
        value = newValue;
    }

    @Override
    public @NotNull Long _get() {
        return value;
    }

    
    @Override
    public AbstractWSolo<WLong, RLong, LongChangeEvent, Long>.SoloBinding _createBindingManager(
        RLong /*non-null*/ source) {
        return new LongBindingManager(source);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public @NotNull Long getOrNull() {
        return this.get();
    }

private final class LongBindingManager
    extends AbstractWSolo<WLong, RLong, LongChangeEvent, Long>.SoloBinding
    {
    private LongBindingManager(RLong/*non-null*/ source) {
        super(source);
        // Registers as the source's change listener, then copies the source's current value
        // through set, so the target starts equal to the source.
        source.onChanged(this);
        updateTarget(source.get());
        }
            
    @Override
    public void accept(LongChangeEvent vce) {
        // Later source changes go through the base class's applyWhileSetting rather than straight
        // to set.
        applyWhileSetting(vce.newValue());
    }

    @Override
    void updateTarget(Long newValue) {
        // Unboxes the Long for set(long); a null value would throw NullPointerException.
        WLongImpl.this.set(newValue);
    }

    @Override
    void unregister(RLong /*non-null*/ source) {
        // Reverses the onChanged registration made in the constructor.
        source.offChanged(this);
    }
    }
}
