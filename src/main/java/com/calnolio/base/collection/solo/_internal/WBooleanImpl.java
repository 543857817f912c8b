/*
 * Writable boolean cell that can be beamed. The reader constructor restores the field after the
 * base state, and writeState writes the base state and then the value. Reads go through isTrue.
 * When the cell is objectbased, isTrue asks the current transaction's solo change manager instead
 * of the local field. set and apply hand old and new values to the base class with a factory for
 * BooleanChangeEvent; apply also carries the incoming event's revision. A BindingManager makes
 * this cell follow an RBoolean source.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.BooleanChangeEvent;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WBoolean;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class WBooleanImpl extends AbstractWSolo<WBoolean, RBoolean, BooleanChangeEvent, Boolean> implements WBoolean {

	// beamed
	private boolean value;

	public static final BeamInfo<WBooleanImpl> BEAM_INFO = BeamInfo.ofInternal(WBooleanImpl.class, WBoolean.BEAM_INFO, 0x30B, 4747);

	public WBooleanImpl(@NotNull BeamableObjectReader reader) throws IOException {
		super(reader);
		// Must run after super(reader) so the value is read after the base solo state, matching
		// the write order.
		this.value = reader.position("value").readBoolean();
	}

	/**
	 * Order matters: base solo state first, value second, mirroring the reading constructor.
	 */
	static void writeState(WBooleanImpl self, ValueWriter writer) throws IOException {
		writeSoloState(self, writer);
		// Uses isTrue rather than the field, so an objectbased cell writes the transaction's view.
		writer.writeBoolean(self.isTrue());
	}

	public WBooleanImpl(boolean initialValue) {
		this.value = initialValue;
	}

	@Override
	@SuppressWarnings("null")
	public @NotNull WBoolean set(boolean value) {
		// The old value comes from isTrue, so it reflects the transaction when objectbased; the
		// lambda stamps each event with this cell's current revision and the new revision rev.
		setWithSupplier(
			/*old*/isTrue(),
			/*new*/value,
			/*fun*/(oldValue, newValue, rev) -> BooleanChangeEvent.of(this, revision(), rev, oldValue, newValue));
		return this;
	}
	
	@Override
	public @NotNull WBoolean apply(@NotNull BooleanChangeEvent changeEvent) {
		// Takes the new revision from the incoming event instead of letting the base class assign
		// one.
		setRevisioned(
			/*old*/isTrue(),
			/*new*/changeEvent.newValue(),
			/*rev*/changeEvent.newRevision(),
			/*fun*/(oldValue, newValue, rev) -> BooleanChangeEvent.of(this, revision(), rev, oldValue, newValue));
		return this;
	}

	@Override
	public boolean isTrue() {
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().soloChangeManager().get(this, txn);
		}
		return value;
	}

	@Override
	public @NotNull SoloSync syncWith(WBoolean other) {
		return new BooleanSync(this, other);
	}

	@Override
	final
	public void _set(Boolean newValue) {
		this.value = newValue;
	}

	@Override
	final
	public @NotNull Boolean _get() {
		return value;
	}

	@Override
	final
	public AbstractWSolo<WBoolean,RBoolean,BooleanChangeEvent,Boolean>.SoloBinding _createBindingManager(@NotNull RBoolean source) {
		return new BindingManager(source);
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	private final class BindingManager extends AbstractWSolo<WBoolean,RBoolean,BooleanChangeEvent,Boolean>.SoloBinding {

		/**
		 * Subscribes first, then copies the source's current value, so the target matches before
		 * any change arrives.
		 */
		private BindingManager(@NotNull RBoolean source) {
			super(source);
			source.onChanged(this);
			updateTarget(source.isTrue());
		}

		@Override
		public void accept(BooleanChangeEvent event) {
			applyWhileSetting(event.newValue());
		}
		
		@Override
		void updateTarget(Boolean value) {
			// Routes through set, so binding updates take this cell's normal change-event path.
			WBooleanImpl.this.set(value);
		}

		@Override
		void unregister(RBoolean source) {
			source.offChanged(this);
		}

	}

	@Override
	public @NotNull Boolean getOrNull() {
		return isTrue();
	}

}
