/*
 * Writable double cell that can be beamed. The reader constructor restores the field after the
 * base state, and writeState writes base state then the value. get returns the field unless the
 * cell is objectbased, in which case the current transaction's solo change manager supplies the
 * value. set and apply report changes to the base class with a DoubleChangeEvent factory, apply
 * keeping the revision of the event it replays. BindingManager keeps this cell tracking an
 * RDouble.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.DoubleChangeEvent;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WDouble;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class WDoubleImpl extends AbstractWSolo<WDouble, RDouble, DoubleChangeEvent, Double> implements WDouble {

	// beamed
	private double value;

	public static final BeamInfo<WDoubleImpl> BEAM_INFO = BeamInfo.ofInternal(WDoubleImpl.class, WDouble.BEAM_INFO, 0x30B, 4749);

	public WDoubleImpl(@NotNull BeamableObjectReader reader) throws IOException {
		super(reader);
		// Read after super(reader) has consumed the base state, in the same order writeState emits
		// them.
		this.value = reader.position("value").readDouble();
	}

	/**
	 * Base solo state is written before the double; the reading constructor expects exactly this
	 * order.
	 */
	static void writeState(WDoubleImpl self, ValueWriter writer) throws IOException {
		writeSoloState(self, writer);
		// Calls get, so an objectbased cell writes the value seen in the current transaction.
		writer.writeDouble(self.get());
	}

	public WDoubleImpl(double initialValue) {
		this.value = initialValue;
	}

	@Override
	public @NotNull WDouble set(double value) {
		// Old value read via get, so it is the transactional one when objectbased; events carry
		// revision() plus the new revision rev.
		setWithSupplier(
			/*old*/get(),
			/*new*/value,
			/*fun*/(oldValue, newValue, rev) -> DoubleChangeEvent.of(this, revision(), rev, oldValue, newValue));
		return this;
	}
	
	@Override
	public @NotNull WDouble apply(@NotNull DoubleChangeEvent changeEvent) {
		// Replays a change using the event's own newRevision, through setRevisioned rather than
		// setWithSupplier.
		setRevisioned(
			/*old*/get(),
			/*new*/changeEvent.newValue(),
			/*rev*/changeEvent.newRevision(),
			/*fun*/(oldValue, newValue, rev) -> DoubleChangeEvent.of(this, revision(), rev, oldValue, newValue));
		return this;
	}

	@Override
	public double get() {
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().soloChangeManager().get(this, txn);
		}
		return value;
	}

	@Override
	public @NotNull SoloSync syncWith(WDouble other) {
		return new DoubleSync(this, other);
	}

	@Override
	final
	public void _set(Double newValue) {
		this.value = newValue;
	}

	@Override
	final
	public @NotNull Double _get() {
		return value;
	}

	@Override
	final
	public AbstractWSolo<WDouble,RDouble,DoubleChangeEvent,Double>.SoloBinding _createBindingManager(@NotNull RDouble source) {
		return new BindingManager(source);
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	private final class BindingManager extends AbstractWSolo<WDouble,RDouble,DoubleChangeEvent,Double>.SoloBinding {

		/**
		 * Registers the change listener, then pushes source.get() immediately so the target starts
		 * in step with the source.
		 */
		private BindingManager(@NotNull RDouble source) {
			super(source);
			source.onChanged(this);
			updateTarget(source.get());
		}

		@Override
		public void accept(DoubleChangeEvent event) {
			applyWhileSetting(event.newValue());
		}
		
		@Override
		void updateTarget(Double value) {
			// Goes through set so updates from the source raise this cell's own change handling.
			WDoubleImpl.this.set(value);
		}

		@Override
		void unregister(RDouble source) {
			source.offChanged(this);
		}

	}

	@Override
	public @NotNull Double getOrNull() {
		return get();
	}

}
