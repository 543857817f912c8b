package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WDoubleImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WDouble extends BDouble, WSolo, WSoloMethods<WDouble, RDouble> {
	@NotNull
	WDouble set(double valueSet);

	/** Sets the value computed by {@code op} from the current value. */
	@NotNull
	default WDouble set(@NotNull DoubleUnaryOperator op) {
		return this.set(op.applyAsDouble(this.get()));
	}

	@NotNull
	WDouble apply(@NotNull DoubleChangeEvent event_IN);

	/**
	 * Syncs this solo with {@code other}.
	 * @param other the other solo with which to sync
	 * @return {@link SoloSync} for this relationship
	 */
	@NotNull
	SoloSync syncWith(WDouble other);

	BeamInfo<WDouble> BEAM_INFO = BeamInfo.ofExported(WDouble.class, 779, 47);

	@Override
	@NotNull
	WDouble onWillChange(@NotNull Consumer<DoubleChangeEvent> listener_IN);

	@Override
	@NotNull
	WDouble offWillChange(@NotNull Consumer<DoubleChangeEvent> listener_IN);

	@Override
	@NotNull
	WDouble onChanged(@NotNull Consumer<DoubleChangeEvent> listener_IN);

	@Override
	@NotNull
	WDouble offChanged(@NotNull Consumer<DoubleChangeEvent> listener_IN);

	@Override
	@NotNull
	WDouble onInvalid(@NotNull InvalidationListener listener_IN);

	@Override
	@NotNull
	WDouble offInvalid(@NotNull InvalidationListener listener_IN);

	static WDouble of(double initialValue) {
		return new WDoubleImpl(initialValue);
	}
}
