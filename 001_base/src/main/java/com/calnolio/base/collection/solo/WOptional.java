package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WOptionalImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WOptional<@Nullable E> extends BOptional<E>, WSolo, WSoloMethods<WOptional<E>, ROptional<E>> {
	@NotNull
	WOptional<E> set(@Nullable E valueSet);

	/** Sets the value computed by {@code op} from the current value or null. */
	@NotNull
	default WOptional<E> set(@NotNull UnaryOperator<@Nullable E> op) {
		return this.set(op.apply(this.getOrNull()));
	}

	@NotNull
	WOptional<E> apply(@NotNull OptionalChangeEvent<E> event_IN);

	/** Sets the value to null. */
	@NotNull
	default WOptional<E> clear() { return this.set((E) null); }

	/**
	 * Syncs this solo with {@code other}.
	 * @param other the other solo with which to sync
	 * @return {@link SoloSync} for this relationship
	 */
	@NotNull
	SoloSync syncWith(WOptional<E> other);

	@Override
	@NotNull
	WOptional<E> onWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener_IN);

	@Override
	@NotNull
	WOptional<E> offWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener_IN);

	@Override
	@NotNull
	WOptional<E> onChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener_IN);

	@Override
	@NotNull
	WOptional<E> offChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener_IN);

	@Override
	@NotNull
	WOptional<E> onInvalid(@NotNull InvalidationListener listener_IN);

	@Override
	@NotNull
	WOptional<E> offInvalid(@NotNull InvalidationListener listener_IN);

	static <@Nullable E> WOptional<@Nullable E> of() {
		return new WOptionalImpl<>(null);
	}

	static <@Nullable E> WOptional<@Nullable E> of(@Nullable E value) {
		return new WOptionalImpl<>(value);
	}

	BeamInfo<WOptional> BEAM_INFO = BeamInfo.ofExported(WOptional.class, 779, 51);
}
