/*
 * A reactive holder of one non-null value. The static factories build a binding from a supplier
 * and one or more source collections, and the default methods derive new reactive values from this
 * one. Each mapping method hands this object and the given function to an _internal mapper class.
 * The mapToR* variants take functions that return another reactive value, while the plain mapTo*
 * variants take functions that return an ordinary value. The listener methods all return this so
 * registration calls can be chained.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo._internal.BooleanBinding;
import com.calnolio.base.collection.solo._internal.BooleanMapper;
import com.calnolio.base.collection.solo._internal.DoubleMapper;
import com.calnolio.base.collection.solo._internal.IntMapper;
import com.calnolio.base.collection.solo._internal.LongMapper;
import com.calnolio.base.collection.solo._internal.ObjectBinding;
import com.calnolio.base.collection.solo._internal.ObjectMapper;
import com.calnolio.base.collection.solo._internal.ObjectToBooleanMapper;
import com.calnolio.base.collection.solo._internal.ObjectToDoubleMapper;
import com.calnolio.base.collection.solo._internal.ObjectToIntMapper;
import com.calnolio.base.collection.solo._internal.ObjectToLongMapper;
import com.calnolio.base.collection.solo._internal.ObjectToObjectMapper;
import com.calnolio.base.collection.solo._internal.ObjectToOptionalMapper;
import com.calnolio.base.collection.solo._internal.OptionalMapper;
import com.calnolio.base.sugar.Checks;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedReturnValue")
public interface RObject<@NotNull E> extends RSolo {

    /**
     * Single-source overload, so no count check is needed; the supplier and source go straight to
     * ObjectBinding.
     */
    static <@NotNull E> RObject<E> of(Supplier<@NotNull E> mapper, RCollection elementSource) {
        return new ObjectBinding<>(mapper, elementSource);
    }

    /**
     * At least one source is required: a call such as of(supplier) with no sources resolves here
     * with an empty array and fails the length check before any binding is built.
     */
    static <@NotNull E> RObject<E> of(Supplier<@NotNull E> mapper, RCollection... elementSources) {
        Checks.checkArgument(elementSources.length > 0);
        return new ObjectBinding<>(mapper, elementSources);
    }

    @NotNull E get();

    /**
     * Compares with Objects.equals and passes this object as the binding's source; because get()
     * is declared non-null, isEqualTo(null) answers false.
     */
    default @NotNull RBoolean isEqualTo(@Nullable E value) {
        return new BooleanBinding(() -> Objects.equals(get(), value), this);
    }

    /**
     * Takes a function that returns another RObject per value, unlike mapToObject below, which
     * takes a function returning a plain TARGET.
     */
    default <@NotNull TARGET> @NotNull  RObject<TARGET> mapToRObject(Function<@NotNull E, RObject<TARGET>> mapper) {
        return new ObjectToObjectMapper<>(this, mapper);
    }

    default <@Nullable TARGET> ROptional<TARGET> mapToROptional(Function<@NotNull E, ROptional<TARGET>> mapper) {
        return new ObjectToOptionalMapper<>(this, mapper);
    }

    default<@NotNull TARGET> @NotNull RObject<TARGET> mapToObject(Function<@NotNull E, TARGET> mapper) {
        return new ObjectMapper<>(this, mapper);
    }

    /**
     * Identity mapping: the result carries the same values, typed as an ROptional.
     */
    default ROptional<E> mapToOptional() {
        return mapToOptional(Function.identity());
    }

    default <@Nullable TARGET> ROptional<TARGET> mapToOptional(Function<@NotNull E, @Nullable TARGET> mapper) {
        return new OptionalMapper<>(this, mapper);
    }

    /**
     * The mapToR* methods expect a function yielding a reactive value; their plain counterparts
     * such as mapToBoolean expect a boxed result instead.
     */
    default RBoolean mapToRBoolean(Function<E, RBoolean> mapper) {
        return new ObjectToBooleanMapper<>(this, mapper);
    }

    default RBoolean mapToBoolean(Function<E, Boolean> mapper) {
        return new BooleanMapper<>(this, mapper);
    }

    default RInt mapToRInt(Function<E, RInt> mapper) {
        return new ObjectToIntMapper<>(this, mapper);
    }

    default RInt mapToInt(Function<E, Integer> mapper) {
        return new IntMapper<>(this, mapper);
    }

    default RDouble mapToRDouble(Function<E, RDouble> mapper) {
        return new ObjectToDoubleMapper<>(this, mapper);
    }

    default RDouble mapToDouble(Function<E, Double> mapper) {
        return new DoubleMapper<>(this, mapper);
    }

    default RLong mapToRLong(Function<E, RLong> mapper) {
        return new ObjectToLongMapper<>(this, mapper);
    }

    default RLong mapToLong(Function<E, Long> mapper) {
        return new LongMapper<>(this, mapper);
    }


    /**
     * Default just returns this, so calls can be chained; the other five listener methods below do
     * the same.
     */
    default @NotNull RObject<@NotNull E> onWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return this;
    }

    default @NotNull RObject<@NotNull E> offWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return this;
    }

    default @NotNull RObject<@NotNull E> onChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return this;
    }

    default @NotNull RObject<@NotNull E> offChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return this;
    }

    @Override
    default @NotNull RObject<@NotNull E> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    default @NotNull RObject<@NotNull E> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

}
