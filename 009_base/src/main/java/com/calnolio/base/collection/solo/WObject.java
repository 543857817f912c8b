package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WObjectImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link BObject} that also acts as {@link WSolo}, with support for change events and
 * sync-ability with other {@link WObject}s.
 *
 * @param <E> type of the element in the {@code WObject}
 */
public interface WObject<@NotNull E> extends BObject<E>, WSolo, WSoloMethods<WObject<E>, RObject<E>> {

    /**
     * Creates and returns a new {@code WObject} with a given element.
     *
     * @param element the element to be (initially) contained in the new {@code WObject}
     */
    static <@NotNull E> WObject<@NotNull E> of(@NotNull E element) {
        return new WObjectImpl<>(element);
    }

    /**
     * Sets a new value for the element contained in this {@code WObject}.
     *
     * @param newValue new element to be contained in this {@code WObject}
     * @return this {@code WObject}
     */
    @NotNull
    WObject<E> set(@NotNull E newValue);

    /**
     * Sets a new value for the element contained in this {@code WObject}, given an update-function.
     *
     * @param updateFunction function to calculate the new value
     * @return this {@code WObject}
     */
    default @NotNull WObject<E> set(
            @NotNull UnaryOperator<@NotNull E> updateFunction) {

        return set(updateFunction.apply(get()));
    }

    /**
     * Applies a {@link ObjectChangeEvent} to this {@code WObject}.
     *
     * @param objectChangeEvent change event to apply this {@code WObject}
     * @return this {@code WObject}
     */
    @NotNull
    WObject<E> apply(@NotNull ObjectChangeEvent<E> objectChangeEvent);

    /**
     * Synchronizes this {@code WObject} with another {@code WObject}.
     *
     * @param other another {@code WObject}
     * @return a {@link SoloSync} representing this sync
     */
    @NotNull
    SoloSync syncWith(WObject<E> other);

    @Override
    @NotNull
    WObject<E> onWillChange(@NotNull Consumer<ObjectChangeEvent<E>> changeListener);

    @Override
    @NotNull
    WObject<E> offWillChange(@NotNull Consumer<ObjectChangeEvent<E>> changeListener);

    @Override
    @NotNull
    WObject<E> onChanged(@NotNull Consumer<ObjectChangeEvent<E>> changeListener);

    @Override
    @NotNull
    WObject<E> offChanged(@NotNull Consumer<ObjectChangeEvent<E>> changeListener);

    @Override
    @NotNull
    WObject<E> onInvalid(@NotNull InvalidationListener invalidationListener);

    @Override
    @NotNull
    WObject<E> offInvalid(@NotNull InvalidationListener invalidationListener);

    static final BeamInfo<WObject> BEAM_INFO = BeamInfo.ofExported(WObject.class, 779, 49);
}
