/*
 * Base class for writable single-value holders that work in two modes, chosen by _isObjectbased().
 * In objectbased mode, the binding manager and the stored value live in the current Txn's
 * soloChangeManager. Otherwise they live in the bindingManager field and in _set. Writes go
 * through change(), which rejects direct writes while the holder is bound, then fires will-change
 * and changed events when listeners exist, or only an invalidation when none do. bindTo installs
 * an inner BindingManager and unbind removes it; the transactional field scheme exposes
 * bindingManager as the one field after those of BeamableCollection.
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

public abstract class AbstractWSolo<THIS extends WSolo, R_THIS extends RSolo, EVENT extends ChangeEvent<R_THIS, ?>, E> extends BeamableCollection<SoloChangeManager>
		implements SoloChangeSupport<THIS, R_THIS, EVENT, E>, WSoloMethods<THIS, R_THIS>, ObjectbasedSolo<E, R_THIS> {

	public static final BeamInfo<AbstractWSolo> BEAM_INFO = BeamInfo.ofAbstract(AbstractWSolo.class, 779, 0x12AC);

	// number of transactional fields declared by the superclasses
	private static final int SUPER_FIELD_COUNT = BeamableCollection._txn_staticFieldCount();

	/**
	 * Message for the NullPointerException that Objects.requireNonNull throws when unbind finds no
	 * binding manager.
	 */
	private static final String NOT_BOUND = "not bound";

	/**
	 * Called by change() only when change listeners exist, so no event object is built otherwise;
	 * revision is either the expected revision the caller passed or the one calcNextRevision()
	 * produced.
	 */
	interface EventFactory<E> {
		ChangeEvent<?, ?> supply(E oldVal, E newVal, int revision);
	}

	/**
	 * Holds the manager only in non-objectbased mode; in objectbased mode currentBindingManager
	 * reads it from the transaction instead, and this field is filled through _bindingManager(...)
	 * or _setFieldValue.
	 */
	@Nullable
	private transient BindingManager bindingManager;

	AbstractWSolo() {
	}

	AbstractWSolo(final BeamableObjectReader in) throws IOException {
		super(in);
	}

	static void write(final AbstractWSolo<?, ?, ?, ?> solo, final ValueWriter out) throws IOException {
		BeamableCollection.$write(solo, out);
	}

	/**
	 * Like the other on/off methods below, this delegates to SoloChangeSupport and returns this
	 * cast to THIS, which holds only when the subclass passes its own type as THIS.
	 */
	@Override
	@NotNull
	@SuppressWarnings("unchecked")
	public final THIS onWillChange(@NotNull final Consumer<EVENT> changeListener) {
		injectWillChangeListener(changeListener);
		return (THIS) this;
	}

	@Override
	@SuppressWarnings("unchecked")
	@NotNull
	public final THIS offWillChange(final @NotNull Consumer<EVENT> changeListener) {
		extractWillChangeListener(changeListener);
		return (THIS) this;
	}

	@Override
	@NotNull
	@SuppressWarnings("unchecked")
	public final THIS onInvalid(@NotNull final InvalidationListener invalidationListener) {
		injectInvalidationListener(invalidationListener);
		return (THIS) this;
	}

	@Override
	@NotNull
	@SuppressWarnings("unchecked")
	public final THIS onChanged(@NotNull final Consumer<EVENT> changeListener) {
		injectChangedListener(changeListener);
		return (THIS) this;
	}

	@Override
	@NotNull
	@SuppressWarnings("unchecked")
	public final THIS offChanged(@NotNull final Consumer<EVENT> changeListener) {
		extractChangedListener(changeListener);
		return (THIS) this;
	}

	@Override
	@NotNull
	@SuppressWarnings("unchecked")
	public final THIS offInvalid(@NotNull final InvalidationListener invalidationListener) {
		extractInvalidationListener(invalidationListener);
		return (THIS) this;
	}

	/**
	 * Adds one slot, for bindingManager, to the count reported by BeamableCollection.
	 */
	protected static int _txn_staticFieldCount() {
		return 1 + BeamableCollection._txn_staticFieldCount();
	}

	/**
	 * Indices below SUPER_FIELD_COUNT belong to BeamableCollection, and the next one is
	 * bindingManager. For example, if the superclass reports 3 fields, indices 0 to 2 are
	 * delegated, 3 returns bindingManager, and 4 throws.
	 */
	@Override
	public Object _getFieldValue(final int fieldIndex) {
		if (fieldIndex < SUPER_FIELD_COUNT) return super._getFieldValue(fieldIndex);
		switch (fieldIndex - SUPER_FIELD_COUNT) {
		case 0:
			return bindingManager;

		default:
			throw new IllegalStateException("unknown field index '" + fieldIndex + "'");
		}
	}

	/**
	 * Uses the same index mapping as _getFieldValue; the value is cast to BindingManager, so a
	 * value of any other type fails with ClassCastException.
	 */
	@Override
	public void _setFieldValue(final int fieldIndex, Object fieldValue) {
		if (fieldIndex < SUPER_FIELD_COUNT) {
			super._setFieldValue(fieldIndex, fieldValue);
			return;
		}
		switch (fieldIndex - SUPER_FIELD_COUNT) {
		case 0:
			bindingManager = (BindingManager) fieldValue;
			return;

		default:
			throw new IllegalStateException("unknown field index '" + fieldIndex + "'");
		}
	}

	/**
	 * Binds this solo to the given one so that it assumes its value.
	 *
	 * @param binding The source of data for this binding.
	 */
	@Override
	@NotNull
	public final THIS bindTo(@NotNull final R_THIS binding) {
		// Only binding to this very reference is rejected; any other source is accepted.
		Checks.checkState(binding != this);

		// Either way, an existing binding makes assertNotBound throw, so a bound solo must be
		// unbound before it can be rebound. In objectbased mode the new manager is stored per
		// transaction rather than in the field.
		if (_isObjectbased()) {
			final var txn = Txn.current();
			assertNotBound(txn);
			txn.objectbase().soloChangeManager().bindingManager(this, txn, _createBindingManager(binding));
		} else {
			assertNotBound(null);
			bindingManager = _createBindingManager(binding);
		}
		return (THIS) this;
	}

	@Override
	public final boolean isBound() {
		// A null Txn is passed in plain mode because currentBindingManager reads the transaction
		// only when the solo is objectbased.
		return currentBindingManager(_isObjectbased() ? Txn.current() : null) != null;
	}

	@Override
	public final THIS unbind() {
		if (_isObjectbased()) {
			final var txn = Txn.current();
			final var changeManager = txn.objectbase().soloChangeManager();
			final var bindingManager = changeManager.bindingManager(this, txn);
			// _unbind lets the manager detach from its source before the reference is cleared;
			// with no binding, this throws before anything changes.
			Objects.requireNonNull(bindingManager, NOT_BOUND)._unbind();
			changeManager.bindingManager(this, txn, null);
		} else {
			Objects.requireNonNull(bindingManager, NOT_BOUND)._unbind();
			bindingManager = null;
		}
		return (THIS) this;
	}

	@Override
	public final String toString() {
		// An empty value prints as "null" through String.valueOf.
		return String.valueOf(getOrNull());
	}

	@Override
	public abstract AbstractWSolo<THIS, R_THIS, EVENT, E>.BindingManager _createBindingManager(R_THIS binding);

	@Override
	@Nullable
	public final BindingManager _bindingManager() {
		return bindingManager;
	}

	@Override
	public final void _bindingManager(final @Nullable ObjectbasedBindingManager bindingManager) {
		this.bindingManager = (BindingManager) bindingManager;
	}

	@Override
	public final void o_initTransientContent() {
		ObjectbaseTrojan.initTransientSoloContentForObjectbase(this);
	}

	/**
	 * Integer.MIN_VALUE is the sentinel for no expected revision, so here only a real difference
	 * between the old and new values triggers a change.
	 */
	final void change(final E oldVal, final E newVal, final EventFactory<E> eventFactory) {
		change(oldVal, newVal, Integer.MIN_VALUE, eventFactory);
	}

	/**
	 * A change happens when the values might differ, or when an expected revision was given and
	 * revision() does not equal it. If neither holds, nothing is stored and nothing fires.
	 */
	final void change(final E oldVal, final E newVal, int expectedRevision, final EventFactory<E> eventFactory) {
		// Runs before any state or listener is touched, so a bound solo rejects direct writes;
		// writes pushed by the binding pass because setting is true during setFromBinding.
		checkBinding();

		final var actualRevision = revision();
		final var differ = ObjectEquality.mightDifferEventually(oldVal, newVal);
		final var oldDoesntMatch = expectedRevision != Integer.MIN_VALUE && actualRevision != expectedRevision;

		ChangeEvent<?, ?> event;
		if (differ || oldDoesntMatch) {
			// The sentinel is replaced by the next revision, so listeners never see
			// Integer.MIN_VALUE.
			if (expectedRevision == Integer.MIN_VALUE) expectedRevision = calcNextRevision();

			// With listeners, will-change fires before the value is stored and changed fires after
			// it. Without listeners, only an invalidation carrying the revision is fired.
			if (hasChangeListeners()) {
				event = eventFactory.supply(oldVal, newVal, expectedRevision);
				fireWillChange(event);

				storeValue(oldVal, newVal);
				fireChanged(event, true);

			} else {
				storeValue(oldVal, newVal);
				fireInvalidated(expectedRevision);
			}
		}
	}

	private void checkBinding(){
		if(_isObjectbased()){
			assertNotBound(Txn.current());
		} else {
			assertNotBound(null);
		}
	}

	/**
	 * Throws only when a manager exists and is not inside setFromBinding, which lets the binding
	 * write through the same change path.
	 */
	private void assertNotBound(@Nullable final Txn txn) {
		final var bindingManager = currentBindingManager(txn);
		if (bindingManager != null && !bindingManager._setting()) {
			throw new IllegalStateException("already bound");
		}
	}

	private void storeValue(final E oldVal, final E newVal){
		if(_isObjectbased()) {
			final var txn = Txn.current();
			txn.objectbase().soloChangeManager().set(this, txn, oldVal, newVal);
		} else {
			_set(newVal);
		}
	}

	@Nullable
	private ObjectbasedBindingManager currentBindingManager(@Nullable final Txn txn) {
		if (_isObjectbased()) {
			// In objectbased mode, callers pass Txn.current(); a null transaction would fail on
			// the next line.
			assert txn != null;
			return txn.objectbase().soloChangeManager().bindingManager(this, txn);
		}else{
			return bindingManager;
		}
	}


	/**
	 * Acts as a Consumer of EVENT, and subclasses supply setValue to write the source's value and
	 * unbindFrom to detach from it. equals compares only the runtime class and hashCode is always
	 * 0, so two managers of the same class are equal whatever their binding.
	 */
	abstract class BindingManager implements Consumer<EVENT>, ObjectbasedBindingManager {

		private final R_THIS binding;
		private boolean setting;

		BindingManager(final R_THIS binding) {
			this.binding = binding;
		}

		abstract void setValue(final E newValue);

		abstract void unbindFrom(final R_THIS binding);

		/**
		 * The setting flag is true only while setValue runs, and finally resets it even if
		 * setValue throws, so direct writes are rejected again afterwards.
		 */
		final void setFromBinding(final E newVal) {
			setting = true;
			try {
				setValue(newVal);
			} finally {
				setting = false;
			}
		}

		@Override
		public final RSolo _binding(){
			return binding;
		}

		@Override
		public final void _unbind(){
			unbindFrom(binding);
		}

		@Override
		public final boolean _setting(){
			return setting;
		}

		@Override
		public final boolean equals(final Object obj) {
			return obj != null && getClass() == obj.getClass();
		}

		@Override
		public final int hashCode() {
			return 0;
		}
	}
}
