/*
 * A writable holder whose value may be null. Its factories start empty or with a given value, set
 * replaces the value directly or through a mapping, clear empties it, and syncWith pairs it with
 * another WOptional. Listener methods are narrowed to return WOptional<E> so chained calls keep
 * the writable type.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WOptionalImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Needed because BEAM_INFO below uses the raw WOptional type.
 */
@SuppressWarnings("rawtypes")
public interface WOptional<@Nullable E> extends BOptional<E>, WSolo, WSoloMethods<WOptional<E>, ROptional<E>> {

    BeamInfo<WOptional> BEAM_INFO = BeamInfo.ofExported(WOptional.class, 779, 51);

    static <@Nullable E> WOptional<@Nullable E> of() {
        return new WOptionalImpl<>(null);
    }

    static <@Nullable E> WOptional<@Nullable E> of(@Nullable E value) {
        return new WOptionalImpl<>(value);
    }

    @NotNull WOptional<E> set(@Nullable E value);

    /**
     * The mapping receives getOrNull(), so it sees null when the holder is empty and may return
     * null to clear it.
     */
    default @NotNull WOptional<E> set(@NotNull UnaryOperator<@Nullable E> mapping) {
        return set(mapping.apply(getOrNull()));
    }

    @NotNull WOptional<E> apply(@NotNull OptionalChangeEvent<E> event);

    /**
     * The (E) cast selects set(E) over set(UnaryOperator); a bare null would match both and make
     * the call ambiguous.
     */
    default @NotNull WOptional<E> clear() {
        return set((E) null);
    }

    @NotNull SoloSync syncWith(WOptional<E> container);

    @Override
    @NotNull WOptional<E> onWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener);

    @Override
    @NotNull WOptional<E> offWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener);

    @Override
    @NotNull WOptional<E> onChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener);

    @Override
    @NotNull WOptional<E> offChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener);

    @Override
    @NotNull WOptional<E> onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull WOptional<E> offInvalid(@NotNull InvalidationListener listener);
}
