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
 *  An observable optional value that may be modified. {@link ROptional Its read-only
 *  counterpart} doesn't allow modifications to the optional value.
 */

public interface WOptional<@Nullable E> extends BOptional<E>, WSolo,
    WSoloMethods<WOptional<E>, ROptional<E>>
{

    /** Factory method returning an empty {@link WOptional}. */
    static <@Nullable E> WOptional<@Nullable E> of()
    {
        return new WOptionalImpl<>(null);
    }

    /** Factory method returning a {@link WOptional} holding the specified value. */
    static <@Nullable E> WOptional<@Nullable E> of(@Nullable E value)
    {
        return new WOptionalImpl<>(value);
    }


    /** The beam info of this interface. */
    static final BeamInfo<WOptional> BEAM_INFO =
        BeamInfo.ofExported(WOptional.class, 0x30b, 51);


    /**
     *  Sets the value of this writable optional. The parameter might be
     *  {@code null}, which would make this optional empty.
     */
    @NotNull
    WOptional<E> set(@Nullable E value);

    /**
     *  Like {@link #set(Object)}, setting a new value to this writable optional, but the
     *  value is determined by the specified operator applied to the {@link #getOrNull() old
     *  value of this optional}.
     */
    @NotNull
    default WOptional<E> set(@NotNull UnaryOperator<@Nullable E> operator)
    {
        return set(operator.apply(getOrNull()));
    }

    /**
     * Changes the value of this optional according to the {@link OptionalChangeEvent}
     * parameter.
     */
    @NotNull
    WOptional<E> apply(@NotNull OptionalChangeEvent<E> event);

    /** Sets this writable optional to {@code null}. */
    @NotNull
    default WOptional<E> clear()
    {
        return set((E) null);
    }


    /**
     * Synchronizes the value of this optional with the value of the specified other
     * optional.
     */
    @NotNull
    SoloSync syncWith(WOptional<E> other);


    @Override
    @NotNull
    WOptional<E> onWillChange(@NotNull Consumer<OptionalChangeEvent<E>> action);

    @Override
    @NotNull
    WOptional<E> offWillChange(@NotNull Consumer<OptionalChangeEvent<E>> action);

    @Override
    @NotNull
    WOptional<E> onChanged(@NotNull Consumer<OptionalChangeEvent<E>> action);

    @Override
    @NotNull
    WOptional<E> offChanged(@NotNull Consumer<OptionalChangeEvent<E>> action);

    @Override
    @NotNull
    WOptional<E> onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    WOptional<E> offInvalid(@NotNull InvalidationListener listener);

}
