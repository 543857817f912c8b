/*
 * Lets long values be combined into derived values: each method builds a binding from a lambda and
 * the reactive operands that lambda reads, while plain long constants are only captured.
 * Arithmetic uses Java long rules apart from division, which is done in double and handed to
 * Numerics.round, whose result is returned directly as the long value. Comparisons yield RBoolean
 * bindings and mappers yield RObject or ROptional bindings.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo._internal.BooleanBinding;
import com.calnolio.base.collection.solo._internal.LongBinding;
import com.calnolio.base.collection.solo._internal.ObjectBinding;
import com.calnolio.base.collection.solo._internal.OptionalBinding;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.sugar.Checks;

import java.util.function.Consumer;
import java.util.function.LongFunction;
import java.util.function.LongSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collection wrapping a single long value
 */
public interface RLong extends RSolo {
    /**
     * Convenience factory method to create a long binding wrapping a long supplier function
     * @param inner      Supplies the value for this binding
     * @param dependency Dependency for this binding
     * @return A new long binding
     */
    static RLong of(LongSupplier inner,
                    RCollection dependency) {
        // One dependency selects this fixed-arity overload, so the length check lives only in the
        // varargs form.
        return new LongBinding(inner, dependency);
    }

    /**
     * Convenience factory method to create a long binding wrapping a long supplier function
     * @param inner      Supplies the value for this binding
     * @param dependency Dependencies for this binding
     * @return A new long binding
     */
    static RLong of(LongSupplier inner, RCollection... dependency) {
        // Calling of with a supplier and no collections is rejected here by Checks.checkArgument.
        Checks.checkArgument(dependency.length > 0);
        return new LongBinding(inner, dependency);
    }

    /**
     * @return The underlying long value
     */
    long get();

    //# Operations

    // unary

    static RLong abs(@NotNull RLong operand) {
        // Math.abs(Long.MIN_VALUE) stays negative, as its positive counterpart exceeds the long
        // range.
        return new LongBinding(() -> Math.abs(operand.get()), operand);
    }

    static RLong minOf(@NotNull RLong a,
                       @NotNull RLong b) {
        return new LongBinding(() -> Numerics.minOf(a.get(), b.get()), a, b);
    }

    static RLong minOf(@NotNull RLong a, long b) {
        // The constant b is captured, so a alone is a dependency.
        return new LongBinding(() -> Numerics.minOf(a.get(), b), a);
    }

    static RLong maxOf(RLong a,
                       RLong b) {
        return new LongBinding(() -> Numerics.maxOf(a.get(), b.get()), a, b);
    }

    static RLong maxOf(RLong a,
                       long b) {
        return new LongBinding(() -> Numerics.maxOf(a.get(), b), a);
    }

    // binary

    default RLong plus(RLong op) {
        // Sums wrap silently on overflow: Long.MAX_VALUE + 1 gives Long.MIN_VALUE.
        return new LongBinding(() -> get() + op.get(), this, op);
    }

    default RLong plus(long op) {
        return new LongBinding(() -> get() + op, this);
    }

    default RLong minus(RLong op) {
        return new LongBinding(() -> get() - op.get(), this, op);
    }

    default RLong minus(long op) {
        return new LongBinding(() -> get() - op, this);
    }

    default RLong multiply(RLong op) {
        // Products also wrap, e.g. 2^32 * 2^32 gives 0.
        return new LongBinding(() -> get() * op.get(), this, op);
    }

    default RLong multiply(long op) {
        return new LongBinding(() -> get() * op, this);
    }

    default RLong divide(RLong op) {
        // Converting to double keeps only 53 bits of precision, so a dividend of 2^53 + 1 is read
        // as 2^53 before the division and Numerics.round.
        return new LongBinding(() -> Numerics.round(((double) get()) / op.get()), this, op);
    }

    default RLong divide(long op) {
        // A zero divisor gives Infinity or NaN here rather than an ArithmeticException, since the
        // division is done in double; the final value then depends on Numerics.round.
        return new LongBinding(() -> Numerics.round((double) get() / op), this);
    }

    //# Boolean operations

    default RBoolean isEqualTo(RLong op) {
        // Comparisons use the exact long values, with no double conversion, and depend on both
        // operands.
        return new BooleanBinding(() -> get() == op.get(), this, op);
    }

    default RBoolean isEqualTo(long op) {
        // With a constant, only this is a dependency.
        return new BooleanBinding(() -> get() == op, this);
    }

    default RBoolean isGreaterThan(RLong op) {
        return new BooleanBinding(() -> get() > op.get(), this, op);
    }

    default RBoolean isGreaterThan(long op) {
        return new BooleanBinding(() -> get() > op, this);
    }

    default RBoolean isGreaterThanOrEqualTo(RLong op) {
        return new BooleanBinding(() -> get() >= op.get(), this, op);
    }

    default RBoolean isGreaterThanOrEqualTo(long op) {
        return new BooleanBinding(() -> get() >= op, this);
    }

    default RBoolean isLessThan(RLong op) {
        return new BooleanBinding(() -> get() < op.get(), this, op);
    }

    default RBoolean isLessThan(long op) {
        return new BooleanBinding(() -> get() < op, this);
    }

    default RBoolean isLessThanOrEqualTo(RLong op) {
        return new BooleanBinding(() -> get() <= op.get(), this, op);
    }

    default RBoolean isLessThanOrEqualTo(long op) {
        return new BooleanBinding(() -> get() <= op, this);
    }

    //# Mappers

    @NotNull
    default <@NotNull E> RObject<E> mapToObject(LongFunction<E> mapper) {
        // Mapper results are marked non-null by the type-use annotation; mapToOptional is for
        // mappers that may return null.
        return new ObjectBinding<>(() -> mapper.apply(get()), this);
    }

    @NotNull
    default <@Nullable E> ROptional<E> mapToOptional(LongFunction<E> mapper) {
        return new OptionalBinding<>(() -> mapper.apply(get()), this);
    }

    //# Consumers

    @NotNull
    default RLong onWillChange(@NotNull Consumer<LongChangeEvent> consumer) {
        // The default stores nothing about the consumer and just returns this for chaining.
        return this;
    }

    @NotNull
    default RLong offWillChange(@NotNull Consumer<LongChangeEvent> consumer) {
        return this;
    }

    @NotNull
    default RLong onChanged(@NotNull Consumer<LongChangeEvent> consumer) {
        return this;
    }

    @NotNull
    default RLong offChanged(@NotNull Consumer<LongChangeEvent> consumer) {
        return this;
    }

    @Override
    @NotNull
    default RLong onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default RLong offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
