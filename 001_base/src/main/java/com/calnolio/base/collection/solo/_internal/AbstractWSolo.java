/*
 * Base class for writable single-value holders that either keep their state in memory or go
 * through an object-base transaction. The listener methods forward to the inherited inject/extract
 * hooks and return this cast to THIS for chaining. Binding state lives in the transient
 * bindingManager field for in-memory holders, and in the current Txn's solo change manager for
 * object-based ones. bindTo, isBound, unbind and the update path all branch on _isObjectbased() in
 * the same way. update is the single write path: it refuses writes while bound, checks whether
 * anything changed, stores the value and fires events.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.RSolo;
import com.calnolio.base.collection.solo.WSolo;
import com.calnolio.base.collection.sugar._internal.ObjectEquality;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedBindingManager;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedSolo;
import com.calnolio.base.scotty.underthehood.objectbase.SoloChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractWSolo<THIS extends WSolo, R_THIS extends RSolo, EVENT extends ChangeEvent<R_THIS, ?>, E> extends BeamableCollection<SoloChangeManager> implements WSoloValueAccess<THIS, R_THIS, EVENT, E>, WSoloMethods<THIS, R_THIS>, ObjectbasedSolo<E, R_THIS> {

    /**
     * Abstract type descriptor for the beam serialization layer; its numeric arguments are passed
     * through as given.
     */
    public static final @NotNull BeamInfo<AbstractWSolo> BEAM_INFO = BeamInfo.ofAbstract(AbstractWSolo.class, 779, 4780);

    /**
     * Number of field slots owned by the superclasses, captured once so that _getFieldValue and
     * _setFieldValue can map indexes at or above it to this class's own field.
     */
    private static final int staticFieldCount = BeamableCollection._txn_staticFieldCount();

    AbstractWSolo() {
    }

    // beam constructor
    AbstractWSolo(BeamableObjectReader beamReader) throws IOException {
        super(beamReader);
    }

    /**
     * Lets code in this package call the inherited $write on a solo instance without going through
     * a subclass.
     */
    static void writeSolo(AbstractWSolo<?, ?, ?, ?> solo, ValueWriter out) throws IOException {
        $write(solo, out);
    }

    /**
     * The listener methods below delegate to the inherited inject/extract hooks and return this
     * cast unchecked to THIS. Chaining therefore relies on subclasses passing their own type as
     * THIS.
     */
    @Override
    @NotNull
    public final THIS onWillChange(@NotNull Consumer<EVENT> listener) {
        injectWillChangeListener(listener);
        return (THIS) this;
    }

    @Override
    @NotNull
    public final THIS offWillChange(@NotNull Consumer<EVENT> listener) {
        extractWillChangeListener(listener);
        return (THIS) this;
    }

    @Override
    @NotNull
    public final THIS onInvalid(@NotNull InvalidationListener listener) {
        injectInvalidationListener(listener);
        return (THIS) this;
    }

    @Override
    @NotNull
    public final THIS onChanged(@NotNull Consumer<EVENT> listener) {
        injectChangedListener(listener);
        return (THIS) this;
    }

    @Override
    @NotNull
    public final THIS offChanged(@NotNull Consumer<EVENT> listener) {
        extractChangedListener(listener);
        return (THIS) this;
    }

    @Override
    @NotNull
    public final THIS offInvalid(@NotNull InvalidationListener listener) {
        extractInvalidationListener(listener);
        return (THIS) this;
    }

    // #################################################################################### Transaction
    @SuppressWarnings("hiding")
    protected static int _txn_staticFieldCount() {
        // This class adds exactly one field slot, for bindingManager, on top of the superclass
        // count.
        return 1 + BeamableCollection._txn_staticFieldCount();
    }

    /**
     * Indexes below staticFieldCount belong to the superclasses, and the first index at or above
     * it is bindingManager. For example, with a superclass count of 3, index 3 returns
     * bindingManager and index 4 throws.
     */
    @Override
    public Object _getFieldValue(int fieldIdx) {
        if (fieldIdx < (staticFieldCount)) {
            return super._getFieldValue(fieldIdx);
        }
        switch (fieldIdx - staticFieldCount) {
            case 0:
                return this.bindingManager;
            default:
                throw new IllegalStateException("unknown field index '" + fieldIdx + "'");
        }
    }

    @Override
    public void _setFieldValue(int fieldIdx, Object value) {
        if (fieldIdx < (staticFieldCount)) {
            super._setFieldValue(fieldIdx, value);
            return;
        }
        // Mirrors _getFieldValue. The value for slot 0 must be a SoloBinding or null, otherwise
        // the cast throws ClassCastException.
        switch (fieldIdx - staticFieldCount) {
            case 0:
                this.bindingManager = (SoloBinding) value;
                return;
            default:
                throw new IllegalStateException("unknown field index '" + fieldIdx + "'");
        }
    }

    // #################################################################################### Binding
    private static final String notBoundMessage = "not bound";

    /**
     * Binding that findBindingManager reads only for in-memory holders; object-based holders keep
     * theirs in the transaction's solo change manager. Null means unbound.
     */
    @Nullable
    private transient SoloBinding bindingManager;

    /**
     * Binding to itself is rejected, and binding while already bound throws from checkNotBound, so
     * a holder has at most one binding. The manager comes from the subclass's
     * _createBindingManager and is stored in the transaction or in the field, depending on mode.
     */
    @NotNull
    @Override
    public final THIS bindTo(@NotNull R_THIS binding) {
        Checks.checkState(binding != this);
        if (this._isObjectbased()) {
            Txn tx = Txn.current();
            this.checkNotBound(tx);
            tx.objectbase().soloChangeManager().bindingManager(this, tx, _createBindingManager(binding));
        } else {
            this.checkNotBound(null);
            this.bindingManager = _createBindingManager(binding);
        }
        return (THIS) this;
    }

    @Override
    public final boolean isBound() {
        // The Txn is fetched only for object-based holders, because findBindingManager asserts
        // that it is present in that case.
        Txn tx = this._isObjectbased() ? Txn.current() : null;
        return this.findBindingManager(tx) != null;
    }

    /**
     * Throws NullPointerException with "not bound" when no binding exists. _unbind runs release on
     * the bound source before the stored manager is cleared.
     */
    @Override
    public final THIS unbind() {
        if (this._isObjectbased()) {
            Txn tx = Txn.current();
            SoloChangeManager manager = tx.objectbase().soloChangeManager();
            ObjectbasedBindingManager binding = manager.bindingManager(this, tx);
            Objects.requireNonNull(binding, notBoundMessage)._unbind();
            manager.bindingManager(this, tx, null);
        } else {
            Objects.requireNonNull(this.bindingManager, notBoundMessage)._unbind();
            this.bindingManager = null;
        }
        return (THIS) this;
    }

    @Override
    public final String toString() {
        // String.valueOf renders a null value as "null", so toString never throws for an empty
        // holder.
        return String.valueOf(getOrNull());
    }

    @Override
    public abstract SoloBinding _createBindingManager(R_THIS source);

    @Override
    @Nullable
    public final SoloBinding _bindingManager() {
        return this.bindingManager;
    }

    /**
     * The setter casts, so only SoloBinding instances or null may be passed.
     */
    @Override
    public final void _bindingManager(@Nullable ObjectbasedBindingManager manager) {
        this.bindingManager = (SoloBinding) manager;
    }

    /**
     * Binding from a read-only source into this holder. Subclasses implement accept to receive the
     * source's events and push values in through applyWhileSetting. The setting flag lets update
     * pass checkNotBound while the binding itself is writing.
     */
    abstract class SoloBinding implements Consumer<EVENT>, ObjectbasedBindingManager {

        private final R_THIS binding;

        /**
         * True only for the duration of applyWhileSetting; checkNotBound lets a write through
         * while it is set.
         */
        private boolean setting;

        SoloBinding(R_THIS binding) {
            this.binding = binding;
        }

        abstract void applyValue(E value);

        abstract void release(R_THIS binding);

        final void applyWhileSetting(E value) {
            this.setting = true;
            try {
                this.applyValue(value);
            } finally {
                this.setting = false;
            }
        }

        @Override
        public final RSolo _binding() {
            return binding;
        }

        @Override
        public final void _unbind() {
            this.release(this.binding);
        }

        @Override
        public final boolean _setting() {
            return setting;
        }

        @Override
        public final boolean equals(Object obj) {
            // Equality depends only on the concrete class, not on the bound source. hashCode
            // returns a constant to stay consistent with that.
            return obj != null && this.getClass() == obj.getClass();
        }

        @Override
        public final int hashCode() {
            return 0;
        }
    }

    // #################################################################################### local access mgmt

    @Override
    public final void o_initTransientContent() {
        ObjectbaseTrojan.initTransientSoloContentForObjectbase(this);
    }

    // ****************************************************************************************************************
    // #################################################################################### implementation
    // ****************************************************************************************************************

    // #################################################################################### Update
    interface EventSupplier<E> {
        /**
         * Builds the change event lazily. update calls it only when change listeners exist, so no
         * event is built otherwise.
         */
        ChangeEvent<?, ?> supply(E oldV, E newV, int revision);
    }

    final void update(E oldValue, E newValue, EventSupplier<E> eventSupplier) {
        // Integer.MIN_VALUE means "no revision supplied" and lets the other overload compute the
        // next revision itself.
        this.update(oldValue, newValue, Integer.MIN_VALUE, eventSupplier);
    }

    /**
     * Write path for subclasses. A write while bound throws unless it comes from the binding's own
     * applyWhileSetting. The method returns early when the values cannot differ and no revision
     * was given, or when the given revision equals the current one. Example: with revision() 5,
     * update(a, a, 7, s) proceeds because 7 differs from 5, while update(a, a, 5, s) returns at
     * once.
     */
    final void update(E oldValue, E newValue, int newRevision, EventSupplier<E> eventSupplier) {
        this.checkNotBoundCurrent();

        int curRev = revision();
        boolean valueChanged = ObjectEquality.mightDifferEventually(oldValue, newValue);
        boolean overtaken = newRevision != Integer.MIN_VALUE && curRev != newRevision;
        if (!valueChanged && !overtaken) return;

        // The next revision is computed only after the early return, so a write that changes
        // nothing consumes no revision.
        if (newRevision == Integer.MIN_VALUE) {
            newRevision = calcNextRevision();
        }

        // With change listeners, will-change fires before the store and changed fires after it,
        // both carrying the same event. Without listeners, only an invalidation carrying the new
        // revision is fired after storing.
        if (hasChangeListeners()) {
            ChangeEvent<?, ?> changeEvent = eventSupplier.supply(oldValue, newValue, newRevision);
            this.fireWillChange(changeEvent);
            storeValue(oldValue, newValue);
            this.fireChanged(changeEvent, true);
        } else {
            storeValue(oldValue, newValue);
            this.fireInvalidated(newRevision);
        }
    }

    /**
     * Supplies a Txn only for object-based holders, matching the assertion in findBindingManager.
     */
    private void checkNotBoundCurrent() {
        if (_isObjectbased()) {
            Txn tx = Txn.current();
            checkNotBound(tx);
        } else {
            checkNotBound(null);
        }
    }

    private void checkNotBound(@Nullable Txn tx) {
        ObjectbasedBindingManager bindingManager = this.findBindingManager(tx);
        // A binding with _setting() true is the binding writing its own value, so only outside
        // writes are rejected.
        if (bindingManager != null && !bindingManager._setting()) {
            throw new IllegalStateException("already bound");
        }
    }

    private void storeValue(E oldValue, E newValue) {
        // Object-based holders hand both the old and the new value to the transaction's change
        // manager; in-memory holders write straight through _set.
        if (this._isObjectbased()) {
            Txn tx = Txn.current();
            tx.objectbase().soloChangeManager().set(this, tx, oldValue, newValue);
        } else {
            this._set(newValue);
        }
    }

    @Nullable
    private ObjectbasedBindingManager findBindingManager(@Nullable Txn tx) {
        if (_isObjectbased()) {
            // Callers must pass the current Txn in object-based mode; the argument is ignored
            // otherwise.
            assert tx != null;
            return tx.objectbase().soloChangeManager().bindingManager(this, tx);
        }
        return this.bindingManager;
    }
}
