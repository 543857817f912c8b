/*
 * A reactive holder of one value that may be null, with factories that bind a supplier to source
 * collections and default methods for reading and deriving. Presence is decided only through
 * getOrNull(): isNull, isPresent, get, getOrDefault and getAsOptional all read it. The boolean,
 * numeric and object mappings each take a fallback value as well. Their plain-valued forms wrap
 * both the mapped result and the fallback in constant I* holders before delegating to the matching
 * mapToR* method.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo._internal.BooleanBinding;
import com.calnolio.base.collection.solo._internal.OptionalBinding;
import com.calnolio.base.collection.solo._internal.OptionalMapper;
import com.calnolio.base.collection.solo._internal.OptionalToBooleanMapper;
import com.calnolio.base.collection.solo._internal.OptionalToDoubleMapper;
import com.calnolio.base.collection.solo._internal.OptionalToIntMapper;
import com.calnolio.base.collection.solo._internal.OptionalToLongMapper;
import com.calnolio.base.collection.solo._internal.OptionalToObjectMapper;
import com.calnolio.base.collection.solo._internal.OptionalToOptionalMapper;
import com.calnolio.base.sugar.Checks;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedReturnValue")
public interface ROptional<@Nullable E> extends RSolo{

    static <@Nullable E> ROptional<@Nullable E> of(
            @NotNull Supplier<@Nullable E> mapper,
            RCollection elementSource) {
        return new OptionalBinding<>(mapper, elementSource);
    }

    /**
     * Requires at least one source; with no sources the empty varargs array fails the check.
     */
    static <@Nullable E> ROptional<@Nullable E> of(Supplier<@Nullable E> mapper, RCollection... elementSources) {
        Checks.checkArgument(elementSources.length > 0);
        return new OptionalBinding<>(mapper, elementSources);
    }

    /**
     * Checks presence first, so an empty holder throws from checkState rather than returning null;
     * getOrNull is then read a second time, and the assert only runs when assertions are enabled.
     */
    default @NotNull E get() {
        Checks.checkState(isPresent());
        E value = getOrNull();
        assert value != null;
        return value;
    }

    @Nullable E getOrNull();

    /**
     * Falls back only on null: a present value is returned as is, and an empty holder returns
     * defaultValue.
     */
    default  @NotNull E getOrDefault(@NotNull E defaultValue) {
        E value = getOrNull();
        return value != null ? value : defaultValue;
    }

    default @NotNull Optional<@Nullable E> getAsOptional() {
        return Optional.ofNullable(getOrNull());
    }

    default boolean isPresent() {
        return !isNull();
    }

    default boolean isNull() {
        return getOrNull() == null;
    }

    /**
     * Built from mapToBoolean with a mapper that answers true for any value it receives and a
     * false fallback; isNullAsSolo below swaps the two.
     */
    default RBoolean isPresentAsSolo() {
        return mapToBoolean(v -> true, false);
    }

    default RBoolean isNullAsSolo() {
        return mapToBoolean(v -> false, true);
    }

    /**
     * Compares getOrNull() with Objects.equals, so isEqualTo(null) is true exactly when the holder
     * is empty.
     */
    default RBoolean isEqualTo(@Nullable E value) {
        return new BooleanBinding(()-> Objects.equals(getOrNull(), value), this);
    }



    default RBoolean mapToRBoolean(Function<@NotNull E, RBoolean> mapper, RBoolean defaultValue) {
        return new OptionalToBooleanMapper<>(this, mapper, defaultValue);
    }

    /**
     * Each value the mapper returns is wrapped through IBoolean.of, and so is the plain fallback,
     * so the work is done by mapToRBoolean; the int, long, double and object forms below follow
     * the same pattern.
     */
    default RBoolean mapToBoolean(Function<@NotNull E, Boolean> mapper, boolean defaultValue) {
        return mapToRBoolean(v -> IBoolean.of(mapper.apply(v)), IBoolean.of(defaultValue));
    }

    default RInt mapToRInt(Function<@NotNull E, RInt> mapper, RInt defaultValue) {
        return new OptionalToIntMapper<>(this, mapper, defaultValue);
    }

    default RInt mapToInt(Function<@NotNull E, Integer> mapper, int defaultValue) {
        return mapToRInt(v -> IInt.of(mapper.apply(v)), IInt.of(defaultValue));
    }

    default RLong mapToRLong(Function<@NotNull E, RLong> mapper, RLong defaultValue) {
        return new OptionalToLongMapper<>(this, mapper, defaultValue);
    }

    default RLong mapToLong(Function<@NotNull E, Long> mapper, long defaultValue) {
        return mapToRLong(v -> ILong.of(mapper.apply(v)), ILong.of(defaultValue));
    }

    default RDouble mapToRDouble(Function<@NotNull E, RDouble> mapper, RDouble defaultValue) {
        return new OptionalToDoubleMapper<>(this, mapper, defaultValue);
    }

    default RDouble mapToDouble(
            Function<@NotNull E, Double> mapper,
            double defaultValue) {
        return mapToRDouble(v -> IDouble.of(mapper.apply(v)), IDouble.of(defaultValue));
    }

    default <TARGET> RObject<TARGET> mapToRObject(
            Function<@NotNull E, RObject<@NotNull TARGET>> mapper,
            RObject<TARGET> defaultValue) {
        return new OptionalToObjectMapper<>(this, mapper, defaultValue);
    }

    default <TARGET> RObject<TARGET> mapToObject(
            Function<@NotNull E, @NotNull TARGET> mapper,
            @NotNull TARGET defaultValue) {
        return mapToRObject(v -> IObject.of(mapper.apply(v)), IObject.of(defaultValue));
    }


    /**
     * Unlike the other mappings, no fallback is taken because the result may itself be empty.
     */
    default <@Nullable TARGET> ROptional<TARGET> mapToROptional(Function<E, ROptional<TARGET>> mapper) {
        return new OptionalToOptionalMapper<>(this, mapper);
    }

    /**
     * The mapper is typed to accept a null argument, so it must handle the empty case itself.
     */
    default<@Nullable TARGET> ROptional<TARGET> mapToOptional(
            Function<@Nullable E, @Nullable TARGET> mapper) {
        return  new OptionalMapper<>(this, mapper);
    }

    /**
     * Default returns this so calls chain; the other five listener methods do the same.
     */
    default @NotNull ROptional<@Nullable E> onWillChange(@NotNull Consumer<OptionalChangeEvent<@Nullable E>> listener) {
        return this;
    }

    default @NotNull ROptional<@Nullable E> offWillChange(@NotNull Consumer<OptionalChangeEvent<@Nullable E>> listener) {
        return this;
    }

    default @NotNull ROptional<@Nullable E> onChanged(@NotNull Consumer<OptionalChangeEvent<@Nullable E>> listener) {
        return this;
    }

    default ROptional<@Nullable E> offChanged(@NotNull Consumer<OptionalChangeEvent<@Nullable E>> listener) {
        return this;
    }

    @Override
    default @NotNull ROptional<@Nullable E> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    default @NotNull ROptional<@Nullable E> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
