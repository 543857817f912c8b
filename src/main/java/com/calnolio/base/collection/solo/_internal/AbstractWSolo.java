/*
 * Provides what writable solos share: chained listener registration, binding to a read-only master
 * solo, and the single write path setRevisioned. Each operation branches on _isObjectbased. An
 * objectbased solo keeps its binding in the objectbase's soloChangeManager under the current Txn,
 * so those calls need a current transaction, while any other solo keeps it in the transient
 * manager field. A write first fails if a binding owns the solo, unless that binding marks its own
 * update through applyWhileSetting. It then decides from value and revision whether to act, and
 * fires events around applying the value.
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

/**
 * Base class for writable solos, objectbased or not.
 *
 * @param <THIS>      self
 * @param <R_THIS>    read-only variant of this solo
 * @param <EVENT>     change-event type
 * @param <E>         enclosed elements' type
 */
public abstract class AbstractWSolo<THIS extends WSolo, R_THIS extends RSolo, EVENT extends ChangeEvent<R_THIS, ?>, E> extends BeamableCollection<SoloChangeManager> implements SoloCore<THIS, R_THIS, EVENT, E>, WSoloMethods<THIS, R_THIS>, ObjectbasedSolo<E, R_THIS> {

    public static final BeamInfo<AbstractWSolo> BEAM_INFO = BeamInfo.ofAbstract(AbstractWSolo.class, 779, 4780);
    private static final String NOT_BOUND_MESSAGE = "not bound";

    /**
     * Binding manager of a bound solo that is not objectbased; {@code null} while unbound.
     */
    @Nullable
    private transient SoloBinding manager;

    /**
     * Number of transactional fields declared by the superclasses.
     */
    private static final int staticFieldBase = BeamableCollection._txn_staticFieldCount();

    AbstractWSolo() {
    }

    AbstractWSolo(BeamableObjectReader reader) throws IOException {
        super(reader);
    }

    static void writeSoloState(AbstractWSolo<?,?,?,?> soloCommons, ValueWriter writer) throws IOException {
        $write(soloCommons, writer);
    }

    /**
     * Each listener method forwards to the inherited inject or extract call and returns this cast
     * to THIS, so calls chain on the concrete solo type.
     */
    @Override
    @NotNull
    public final THIS onWillChange(@NotNull Consumer<EVENT> listener) {
        injectWillChangeListener(listener);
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

    @Override
    @NotNull
    public final THIS offWillChange(@NotNull Consumer<EVENT> listener) {
        extractWillChangeListener(listener);
        return (THIS) this;
    }

    /**
     * Adds one slot, for manager, to the superclasses' count; a subclass with its own fields
     * starts numbering here. For example, if BeamableCollection declares 3, then indices 0 to 2 go
     * to super, 3 is manager and this returns 4.
     */
    protected static int _txn_staticFieldCount() {
        return 1 + staticFieldBase;
    }

    @Override
    public Object _getFieldValue(int fieldIndex) {
        // Indices below staticFieldBase belong to superclasses; offset 0 from it is manager, and
        // any larger index throws.
        if (fieldIndex < staticFieldBase) {
            return super._getFieldValue(fieldIndex);
        }
        switch (fieldIndex - staticFieldBase) {
            case 0:
                return manager;
            default:
                throw new IllegalStateException("unknown field index '" + fieldIndex + "'");
        }
    }

    @Override
    public void _setFieldValue(int fieldIndex, Object fieldValue) {
        if (fieldIndex < staticFieldBase) {
            super._setFieldValue(fieldIndex, fieldValue);
            return;
        }
        switch (fieldIndex - staticFieldBase) {
            case 0:
                manager = (SoloBinding) fieldValue;
                return;
            default:
                throw new IllegalStateException("unknown field index '" + fieldIndex + "'");
        }
    }

    /**
     * Binds this solo to another read-only solo.
     *
     * @param masterSolo
     *      solo to be bound to, cannot be read-only {@code this}
     * @throws IllegalStateException
     *      if solo is already bound
     */
    @Override
    @NotNull
    public final THIS bindTo(@NotNull R_THIS masterSolo) {
        // Self-binding is rejected first. In both branches assertNotBound then throws if a binding
        // already exists and is not in the middle of setting.
        Checks.checkState(masterSolo != this);
        if (_isObjectbased()) {
            // The objectbased binding is stored in the transaction's soloChangeManager, so the
            // manager field is left untouched here.
            @Nullable Txn txn = Txn.current();
            assertNotBound(txn);
            //noinspection unchecked
            txn.objectbase().soloChangeManager().bindingManager(this, txn, _createBindingManager(masterSolo));
        } else {
            assertNotBound(null);
            manager = _createBindingManager(masterSolo);
        }
        return (THIS) this;
    }

    @Override
    public final boolean isBound() {
        @Nullable Txn txn = _isObjectbased() ? Txn.current() : null;
        return findBindingManager(txn) != null;
    }

    @Override
    public final THIS unbind() {
        // _unbind runs first so the binding can unregister from its master before its record is
        // cleared. When nothing is bound, requireNonNull throws a NullPointerException with
        // message not bound and nothing changes.
        if (_isObjectbased()) {
            @Nullable Txn txn = Txn.current();
            final var soloChangeManager = txn.objectbase().soloChangeManager();
            //noinspection unchecked,rawtypes
            final ObjectbasedBindingManager manager = soloChangeManager.bindingManager(this, txn);
            Objects.requireNonNull(manager, NOT_BOUND_MESSAGE)._unbind();
            soloChangeManager.bindingManager(this, txn, null);
        } else {
            Objects.requireNonNull(manager, NOT_BOUND_MESSAGE)._unbind();
            manager = null;
        }
        return (THIS) this;
    }

    @Override
    public final String toString() {
        return String.valueOf(getOrNull());
    }

    /**
     * Creates a {@link ObjectbasedBindingManager binding manager}.
     *
     * @param masterSolo
     *      solo to bind to.
     */
    @Override
    public abstract SoloBinding _createBindingManager(R_THIS masterSolo);

    @Nullable
    @Override
    public final SoloBinding _bindingManager() {
        return manager;
    }

    @Override
    public final void _bindingManager(@Nullable ObjectbasedBindingManager bindingManager) {
        manager = (SoloBinding) bindingManager;
    }

    @Override
    public final void o_initTransientContent() {
        ObjectbaseTrojan.initTransientSoloContentForObjectbase(this);
    }

    final void setWithSupplier(final @Nullable E old, final @Nullable E value, final ChangeEventSupplier<E> eventSupplier) {
        // Integer.MIN_VALUE stands for no required revision, so setRevisioned skips the
        // concurrency check and computes the next revision itself.
        setRevisioned(old, value, Integer.MIN_VALUE, eventSupplier);
    }

    /**
     * Central method which sets the new value and notifies listeners.
     *
     * @param old              old value
     * @param current          new value
     * @param requiredRevision Optional. Any valid revision no is used to check for concurrency conflicts.
     */
    final void setRevisioned(final @Nullable E old, final @Nullable E current, final int requiredRevision, final ChangeEventSupplier<E> eventSupplier) {
        // Throws IllegalStateException while a binding owns this solo, so bound solos reject
        // direct writes.
        prepareWrite();
        final int revisionNo = revision();
        final boolean valueChanged = ObjectEquality.mightDifferEventually(old, current);
        // The write proceeds if the value may differ, or if a required revision was given and does
        // not match. Example: revision() is 5; with requiredRevision 7 even an equal value is
        // written and 7 becomes the next revision, while requiredRevision 5 with an equal value
        // does nothing.
        final boolean changedConcurrently = requiredRevision != Integer.MIN_VALUE && revisionNo != requiredRevision;
        if (valueChanged || changedConcurrently) {
            final int nextRevision = requiredRevision == Integer.MIN_VALUE ? calcNextRevision() : requiredRevision;
            // An event is built only when change listeners exist, and the same instance goes to
            // fireWillChange before the write and fireChanged after it.
            if (hasChangeListeners()) {
                final ChangeEvent event = eventSupplier.supply(old, current, nextRevision);
                fireWillChange(event);
                applyValue(old, current);
                fireChanged(event, true);
            } else {
                // Without change listeners no event object is built; after the value is applied
                // only fireInvalidated is called, with the next revision.
                applyValue(old, current);
                fireInvalidated(nextRevision);
            }
        }
    }

    private void prepareWrite() {
        if (_isObjectbased()) {
            @Nullable Txn txn = Txn.current();
            assertNotBound(txn);
        } else {
            assertNotBound(null);
        }
    }

    private void assertNotBound(@Nullable Txn txn) {
        final ObjectbasedBindingManager bindingManager = findBindingManager(txn);
        if ((bindingManager != null) && !bindingManager._setting()) {
            throw new IllegalStateException("already bound");
        }
    }

    private void applyValue(@Nullable E old, @Nullable E current) {
        // Non-objectbased solos store the value directly; objectbased ones pass old and new value
        // to the current transaction's soloChangeManager.
        if (_isObjectbased()) {
            @Nullable Txn txn = Txn.current();
            //noinspection unchecked
            txn.objectbase().soloChangeManager().set(this, txn, old, current);
        } else {
            _set(current);
        }
    }

    @Nullable
    private ObjectbasedBindingManager findBindingManager(@Nullable Txn txn) {
        if (_isObjectbased()) {
            assert txn != null;
            //noinspection unchecked
            return txn.objectbase().soloChangeManager().bindingManager(this, txn);
        }
        return manager;
    }

    interface ChangeEventSupplier<E> {

        ChangeEvent<?, ?> supply(final @Nullable E old, final @Nullable E current, int revisionNo);
    }

    /**
     * Binding of this solo to a master solo, acting as a Consumer of EVENT. Subclasses supply how
     * a master value reaches the target and how the binding is unregistered from the master.
     */
    abstract class SoloBinding implements Consumer<EVENT>, ObjectbasedBindingManager {

        private final R_THIS solo;
        private boolean setting;

        SoloBinding(R_THIS solo) {
            this.solo = solo;
        }

        abstract void updateTarget(E current);

        abstract void unregister(R_THIS master);

        /**
         * The finally block clears the flag even when updateTarget throws, so a failed update
         * cannot leave the bound solo writable.
         */
        final void applyWhileSetting(E current) {
            setting = true;
            try {
                updateTarget(current);
            } finally {
                setting = false;
            }
        }

        @Override
        public final RSolo _binding() {
            return solo;
        }

        @Override
        public final void _unbind() {
            unregister(solo);
        }

        @Override
        public final boolean _setting() {
            return setting;
        }

        /**
         * Equality is by concrete class only, ignoring the master solo, with a constant hashCode
         * to match, so any two bindings of one class compare equal.
         */
        @Override
        public final boolean equals(Object other) {
            return other != null && getClass() == other.getClass();
        }

        @Override
        public final int hashCode() {
            return 0;
        }
    }
}
