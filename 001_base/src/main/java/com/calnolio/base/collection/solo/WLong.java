package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WLongImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.LongUnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WLong extends BLong, WSolo, WSoloMethods<WLong, RLong> {
	@NotNull
	WLong set(long valueSet);

	/** Sets the value computed by {@code op} from the current value. */
	@NotNull
	default WLong set(@NotNull LongUnaryOperator op) {
		return this.set(op.applyAsLong(this.get()));
	}

	@NotNull
	WLong apply(@NotNull LongChangeEvent event_IN);

	/**
	 * Syncs this solo with {@code other}.
	 * @param other the other solo with which to sync
	 * @return {@link SoloSync} for this relationship
	 */
	@NotNull
	SoloSync syncWith(WLong other);

	@Override
	@NotNull
	WLong onWillChange(@NotNull Consumer<LongChangeEvent> listener_IN);

	@Override
	@NotNull
	WLong offWillChange(@NotNull Consumer<LongChangeEvent> listener_IN);

	@Override
	@NotNull
	WLong onChanged(@NotNull Consumer<LongChangeEvent> listener_IN);

	@Override
	@NotNull
	WLong offChanged(@NotNull Consumer<LongChangeEvent> listener_IN);

	@Override
	@NotNull
	WLong onInvalid(@NotNull InvalidationListener listener_IN);

	@Override
	@NotNull
	WLong offInvalid(@NotNull InvalidationListener listener_IN);

	static WLong of(long value) {
		return new WLongImpl(value);
	}

	BeamInfo<WLong> BEAM_INFO = BeamInfo.ofExported(WLong.class, 779, 45);
}
