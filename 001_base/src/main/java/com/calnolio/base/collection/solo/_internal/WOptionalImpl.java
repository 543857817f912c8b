/*
 * A writable solo whose value of type E may be null, kept in a field or, when objectbased, read
 * through the current transaction. Every read path uses getOrNull rather than a non-null get. set
 * and apply pass the current value and a change-event factory to the inherited storeValue, apply
 * also passing the event's revision. Persistence writes and reads the value, possibly null, with
 * the first generic writer and reader after the shared solo state, and a binding manager copies a
 * dependency's value in through set.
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

/**
 * Stores an object that can be null.
 */
public final class WOptionalImpl<@Nullable E>
        extends AbstractWSolo<WOptional<E>, ROptional<E>, OptionalChangeEvent<E>, E>
        implements WOptional<E> {

    /** Unique, immutable descriptor that scotty uses for storing and re-constructing instances. */
    public static final BeamInfo<WOptionalImpl> BEAM_INFO = BeamInfo.ofInternal(WOptionalImpl.class, WOptional.BEAM_INFO, 0x30b, 0x1295);

    /** Stores the current state. */
    private @Nullable
    E value;

    public WOptionalImpl(@Nullable E value) {
        // Null is accepted, giving an initially empty solo.
        this.value = value;
    }

    public WOptionalImpl(BeamableObjectReader r, GenericReader[] genericReaders) throws IOException {
        super(r);
        // readNullable with the first generic reader lets a stored null come back as null; the
        // cast to E is unchecked.
        value = (E) r.position("value").readNullable(genericReaders[0]);
    }

    @NoSuperJava
    static void writeValue(WOptionalImpl<?> self, ValueWriter vw, GenericWriter[] genericWriters) throws IOException {
        // Shared solo state is written before the value, matching the reader constructor.
        writeSolo(self, vw);
        // getOrNull may hand null to the writer, which the reader side reads back with
        // readNullable.
        genericWriters[0].write(vw, self.getOrNull());
    }

    @Override
    public @NotNull
    WOptional<E> set(@Nullable E v) {
        // No null check, unlike the object solo: setting null is a normal change from the old
        // value to null.
        storeValue(this.getOrNull(), v, (oldV, newV, newRev) -> OptionalChangeEvent.of(this, revision(), newRev, oldV, newV));
        return this;
    }

    @Override
    public @NotNull
    WOptional<E> apply(@NotNull OptionalChangeEvent<E> event) {
        // newValueOrNull carries an empty value across; the event's revision is forwarded.
        storeValue(this.getOrNull(), event.newValueOrNull(), event.newRevision(), (oldV, newV, newRev) -> OptionalChangeEvent.of(this, revision(), newRev, oldV, newV));
        return this;
    }

    @Override
    public @Nullable
    E getOrNull() {
        // Objectbased instances read from the transaction's solo change manager; otherwise the raw
        // field is returned, possibly null.
        if (_isObjectbased()) {
            Txn tx = Txn.current();
            return tx.objectbase().soloChangeManager().get(this, tx);
        }
        return _get();
    }

    @Override
    public @NotNull
    SoloSync syncWith(WOptional<E> other) {
        return new OptionalSoloSync<>(this, other);
    }

    @Override
    public void _set(@Nullable E val) {
        // Direct field write with no event and no revision change.
        this.value = val;
    }

    @Override
    public @Nullable
    E _get() {
        // Raw field read, bypassing the transaction.
        return value;
    }

    @Override
    public AbstractWSolo<WOptional<E>, ROptional<E>, OptionalChangeEvent<E>, E>.SoloBinding _createBindingManager(ROptional<E> dependency) {
        return new OptionalBindingManager(dependency);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * Copies the value of its dependency into its own value storage.
     */
    private final class OptionalBindingManager extends AbstractWSolo<WOptional<E>, ROptional<E>, OptionalChangeEvent<E>, E>.SoloBinding {

        private OptionalBindingManager(ROptional<E> dependency) {
            // Base setup first, then the listener is registered and the current value, possibly
            // null, is copied.
            super(dependency);

            // register ourselves as a listener with the dependency and copy the initial value
            dependency.onChanged(this);
            this.applyValue(dependency.getOrNull());
        }

        @Override
        public void accept(OptionalChangeEvent<E> changeEvent) {
            // A dependency that becomes empty passes null through applyWhileSetting.
            applyWhileSetting(changeEvent.newValueOrNull());
        }

        @Override
        void applyValue(E value) {
            // Routes through set, so bound values raise the usual events.
            WOptionalImpl.this.set(value);
        }

        @Override
        void release(ROptional<E> conn) {
            // Removes the listener registered in the constructor.
            conn.offChanged(this);
        }

    }
}
