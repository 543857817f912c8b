/*
 * A writable holder of one non-null object, extending the read side through BObject and the write
 * side through WSolo. It offers a factory, direct and mapped set, apply for change events,
 * syncWith returning a SoloSync, and listener methods narrowed to return WObject<E>.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WObjectImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WObject<@NotNull E> extends BObject<E>, WSolo, WSoloMethods<WObject<E>, RObject<E>> {

    BeamInfo<WObject> BEAM_INFO = BeamInfo.ofExported(WObject.class, 779, 49);

    /**
     * The initial value is declared non-null; use WOptional when the value may be absent.
     */
    static <@NotNull E> WObject<@NotNull E> of(@NotNull E value) {
        return new WObjectImpl<>(value);
    }

    @NotNull WObject<E> set(@NotNull E value);

    /**
     * The mapper receives the current get() value and its result is passed to set, so it must also
     * be non-null.
     */
    default @NotNull WObject<E> set(@NotNull UnaryOperator<@NotNull E> mapper) {
        return set(mapper.apply(get()));
    }

    @NotNull WObject<E> apply(@NotNull ObjectChangeEvent<E> event);

    @NotNull SoloSync syncWith(WObject<E> container);

    @Override
    @NotNull WObject<E> onWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener);

    @Override
    @NotNull WObject<E> offWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener);

    @Override
    @NotNull WObject<E> onChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener);

    @Override
    @NotNull WObject<E> offChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener);

    @Override
    @NotNull WObject<E> onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull WObject<E> offInvalid(@NotNull InvalidationListener listener);
}
