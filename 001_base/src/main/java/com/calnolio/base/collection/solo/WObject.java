package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WObjectImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WObject<@NotNull E> extends BObject<E>, WSolo, WSoloMethods<WObject<E>, RObject<E>> {
	@NotNull
	WObject<E> set(@NotNull E valueSet);

	/** Sets the value computed by {@code op} from the current value. */
	@NotNull
	default WObject<E> set(@NotNull UnaryOperator<@NotNull E> op) {
		return this.set(op.apply(this.get()));
	}

	@NotNull
	WObject<E> apply(@NotNull ObjectChangeEvent<E> event_IN);

	/**
	 * Syncs this solo with {@code other}.
	 * @param other the other solo with which to sync
	 * @return {@link SoloSync} for this relationship
	 */
	@NotNull
	SoloSync syncWith(WObject<E> other);

	@Override
	@NotNull
	WObject<E> onWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener_IN);

	@Override
	@NotNull
	WObject<E> offWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener_IN);

	@Override
	@NotNull
	WObject<E> onChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener_IN);

	@Override
	@NotNull
	WObject<E> offChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener_IN);

	@Override
	@NotNull
	WObject<E> onInvalid(@NotNull InvalidationListener listener_IN);

	@Override
	@NotNull
	WObject<E> offInvalid(@NotNull InvalidationListener listener_IN);

	static <@NotNull E> WObject<@NotNull E> of(@NotNull E value) {
		return new WObjectImpl<>(value);
	}

	BeamInfo<WObject> BEAM_INFO = BeamInfo.ofExported(WObject.class, 779, 49);
}
