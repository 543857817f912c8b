/*
 * A writable solo whose value of type E may be null, so getOrNull is the read path. It keeps the
 * value in a field or, once objectbased, in the current transaction's solo change manager. set()
 * and apply() treat null as an ordinary old or new value and build OptionalChangeEvents through
 * the base-class helpers. Persistence stores the base state and then the possibly null value
 * through GenericReader/GenericWriter slot 0. OptionalBindingManager copies an ROptional source,
 * including its empty state, and follows its changes.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.OptionalChangeEvent;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WOptional;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WOptionalImpl<E extends Object/*non-null*/>
extends AbstractWSolo<WOptional<E>, ROptional<E>, OptionalChangeEvent<E>, E>
implements WOptional<E>
        {
    /**
     * Beam identity (779, 4757), listed and loaded by _ScottysAgent.
     */
    public static final BeamInfo<WOptionalImpl> BEAM_INFO = BeamInfo.ofInternal(WOptionalImpl.class, WOptional.BEAM_INFO, 779, 4757);
    private @Nullable E value;

    /**
     * null is an accepted initial value; no check is made.
     */
    public WOptionalImpl(@Nullable E/*nullable*/ value0) {
value = value0;
    }

    public WOptionalImpl(BeamableObjectReader/*non-null*/ R,
        GenericReader /*non-null*/ [] /*non-null*/ Rs) throws IOException {
        super(R);
        // readNullable with Rs[0] permits a null value at position "value". The cast to E is
        // unchecked because of erasure.
        value = (@Nullable E) R.position("value").readNullable(Rs[0]);
    }

    @NoSuperJava
    static void writeState(final WOptionalImpl<?> /*non-null*/ THIS, final ValueWriter /*non-null*/ W,
        final GenericWriter /*non-null*/ [] /*non-null*/ Ws) throws IOException {
        writeSoloState(THIS, W);
        // getOrNull() may hand null to Ws[0]; objectbased instances write their transaction value.
        Ws[0].write(W, THIS.getOrNull());
    }

    
    @Override
    @NotNull public WOptional<E> /*non-null*/ set(@Nullable E value_) {
        // getOrNull() supplies the old value, which may be null, and value_ may itself be null.
        setWithSupplier(getOrNull(),
            value_,
            (oldValue_, newValue_, newRevision_)
                -> OptionalChangeEvent.of(this, this.revision(), newRevision_, oldValue_, newValue_));
        return this;
    }
    @Override
    @NotNull public WOptional<E> /*non-null*/ apply(@NotNull final OptionalChangeEvent<E> /*non-null*/ vce_) {
        // Uses newValueOrNull, so an event whose new value is null applies as null at the event's
        // revision.
        setRevisioned(getOrNull(),
        vce_.newValueOrNull(),
        vce_.newRevision(),
        (oldValue_, newValue_, newRevision_)
        -> OptionalChangeEvent.of(this, this.revision(), newRevision_, oldValue_, newValue_));
        return this;
        }

    
    @Override
    public @Nullable E getOrNull() {
        // Objectbased instances read through the change manager of Txn.current(); otherwise the
        // field is returned as is, null included.
        if (this._isObjectbased()) {
Txn txn_ = Txn.current();
            return txn_.objectbase().soloChangeManager().get(this, txn_);
        }
        else {
            return value; }
    }

    @Override
    public @NotNull SoloSync syncWith(
                WOptional<E> /*non-null*/ other) {
        return new OptionalSync<>(this, other);
    }

    @Override
    public void _set(@Nullable E newValue) {
        // Stores the value directly, with no event and no objectbase routing; null is allowed.
        value = newValue;
    }

    @Override
    public @Nullable E _get() {
        return value;
    }

    
    @Override
    public AbstractWSolo<WOptional<E>, ROptional<E>, OptionalChangeEvent<E>, E>.SoloBinding _createBindingManager(
        ROptional<E> /*non-null*/ source) {
        return new OptionalBindingManager(source);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

private final class OptionalBindingManager
    extends AbstractWSolo<WOptional<E>, ROptional<E>, OptionalChangeEvent<E>, E>.SoloBinding
    {
    private OptionalBindingManager(ROptional<E>/*non-null*/ source) {
        super(source);
        source.onChanged(this);
        // Uses getOrNull, so an empty source makes this solo empty as well.
        updateTarget(source.getOrNull());
        }
            
    @Override
    public void accept(OptionalChangeEvent<E> vce) {
        applyWhileSetting(vce.newValueOrNull());
    }

    @Override
    void updateTarget(E/*nullable*/ newValue) {
        // set takes a nullable value, so a null from the source passes straight through.
        WOptionalImpl.this.set(newValue);
    }

    @Override
    void unregister(ROptional<E> /*non-null*/ source) {
        // Undoes the onChanged registration done at construction.
        source.offChanged(this);
    }
    }
}
