package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WIntImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WInt extends BInt, WSolo, WSoloMethods<WInt, RInt> {
	@NotNull
	WInt set(int valueSet);

	/** Sets the value computed by {@code op} from the current value. */
	@NotNull
	default WInt set(@NotNull IntUnaryOperator op) {
		return this.set(op.applyAsInt(this.get()));
	}

	@NotNull
	WInt apply(@NotNull IntChangeEvent event_IN);

	/**
	 * Syncs this solo with {@code other}.
	 * @param other the other solo with which to sync
	 * @return {@link SoloSync} for this relationship
	 */
	@NotNull
	SoloSync syncWith(WInt other);

	BeamInfo<WInt> BEAM_INFO = BeamInfo.ofExported(WInt.class, 779, 43);

	@Override
	@NotNull
	WInt onWillChange(@NotNull Consumer<IntChangeEvent> listener_IN);

	@Override
	@NotNull
	WInt offWillChange(@NotNull Consumer<IntChangeEvent> listener_IN);

	@Override
	@NotNull
	WInt onChanged(@NotNull Consumer<IntChangeEvent> listener_IN);

	@Override
	@NotNull
	WInt offChanged(@NotNull Consumer<IntChangeEvent> listener_IN);

	@Override
	@NotNull
	WInt onInvalid(@NotNull InvalidationListener listener_IN);

	@Override
	@NotNull
	WInt offInvalid(@NotNull InvalidationListener listener_IN);

	static WInt of(int value) {
		return new WIntImpl(value);
	}
}
