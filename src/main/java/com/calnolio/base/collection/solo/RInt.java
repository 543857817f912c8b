/*
 * Lets int values be combined into derived values: each method wraps a lambda in a new binding and
 * passes it the reactive operands the lambda reads, while plain int constants are only captured in
 * the lambda. Arithmetic follows Java int rules except division, which goes through double and
 * Numerics.round. Comparisons produce RBoolean bindings and mappers produce RObject or ROptional
 * bindings, so derived values can be chained.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo._internal.BooleanBinding;
import com.calnolio.base.collection.solo._internal.IntBinding;
import com.calnolio.base.collection.solo._internal.ObjectBinding;
import com.calnolio.base.collection.solo._internal.OptionalBinding;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.sugar.Checks;

import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collection wrapping a single integer value
 */
public interface RInt extends RSolo {
    /**
     * Convenience factory method to create an int binding wrapping an int supplier function
     * @param inner      Supplies the value for this binding
     * @param dependency Dependency for this binding
     * @return A new int binding
     */
    static RInt of(IntSupplier inner,
                   RCollection dependency) {
        // A single dependency selects this overload rather than the varargs one, which is why only
        // the varargs form checks its length.
        return new IntBinding(inner, dependency);
    }

    /**
     * Convenience factory method to create an int binding wrapping an int supplier function
     * @param inner      Supplies the value for this binding
     * @param dependency Dependencies for this binding
     * @return A new int binding
     */
    static RInt of(IntSupplier inner, RCollection... dependency) {
        // Fails through Checks.checkArgument when called with no dependencies at all.
        Checks.checkArgument(dependency.length > 0);
        return new IntBinding(inner, dependency);
    }

    /**
     * @return The underlying integer value
     */
    int get();

    //# Operations

    // unary

    static RInt abs(@NotNull RInt operand) {
        // Math.abs(Integer.MIN_VALUE) is still Integer.MIN_VALUE (-2147483648), since its positive
        // counterpart does not fit in an int.
        return new IntBinding(() -> Math.abs(operand.get()), operand);
    }

    static RInt minOf(@NotNull RInt a,
                      @NotNull RInt b) {
        return new IntBinding(() -> Numerics.minOf(a.get(), b.get()), a, b);
    }

    static RInt minOf(@NotNull RInt a, int b) {
        // The constant b is captured, so a is the only dependency.
        return new IntBinding(() -> Numerics.minOf(a.get(), b), a);
    }

    static RInt maxOf(RInt a,
                      RInt b) {
        return new IntBinding(() -> Numerics.maxOf(a.get(), b.get()), a, b);
    }

    static RInt maxOf(RInt a,
                      int b) {
        return new IntBinding(() -> Numerics.maxOf(a.get(), b), a);
    }

    // binary

    default RInt plus(RInt op) {
        // Overflow wraps silently: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
        return new IntBinding(() -> get() + op.get(), this, op);
    }

    default RInt plus(int op) {
        return new IntBinding(() -> get() + op, this);
    }

    default RInt minus(RInt op) {
        return new IntBinding(() -> get() - op.get(), this, op);
    }

    default RInt minus(int op) {
        return new IntBinding(() -> get() - op, this);
    }

    default RInt multiply(RInt op) {
        // Products wrap on overflow too, e.g. 65536 * 65536 gives 0.
        return new IntBinding(() -> get() * op.get(), this, op);
    }

    default RInt multiply(int op) {
        return new IntBinding(() -> get() * op, this);
    }

    default RInt divide(RInt op) {
        // Both values are converted to double first, so 7 / 2 is computed as 3.5 rather than
        // Java's truncated 3, and Numerics.round then decides the whole number that is cast to
        // int.
        return new IntBinding(() -> (int) Numerics.round(((double) get()) / op.get()), this, op);
    }

    default RInt divide(int op) {
        // A zero divisor does not throw ArithmeticException at this step, because the division is
        // in double and yields Infinity or NaN.
        return new IntBinding(() -> (int) Numerics.round((double) get() / op), this);
    }

    //# Boolean operations

    default RBoolean isEqualTo(RInt op) {
        // Comparisons read both operands afresh each time the lambda runs and depend on both this
        // and op.
        return new BooleanBinding(() -> get() == op.get(), this, op);
    }

    default RBoolean isEqualTo(int op) {
        return new BooleanBinding(() -> get() == op, this);
    }

    default RBoolean isGreaterThan(RInt op) {
        return new BooleanBinding(() -> get() > op.get(), this, op);
    }

    default RBoolean isGreaterThan(int op) {
        return new BooleanBinding(() -> get() > op, this);
    }

    default RBoolean isGreaterThanOrEqualTo(RInt op) {
        return new BooleanBinding(() -> get() >= op.get(), this, op);
    }

    default RBoolean isGreaterThanOrEqualTo(int op) {
        return new BooleanBinding(() -> get() >= op, this);
    }

    default RBoolean isLessThan(RInt op) {
        return new BooleanBinding(() -> get() < op.get(), this, op);
    }

    default RBoolean isLessThan(int op) {
        return new BooleanBinding(() -> get() < op, this);
    }

    default RBoolean isLessThanOrEqualTo(RInt op) {
        return new BooleanBinding(() -> get() <= op.get(), this, op);
    }

    default RBoolean isLessThanOrEqualTo(int op) {
        return new BooleanBinding(() -> get() <= op, this);
    }

    //# Mappers

    @NotNull
    default <@NotNull E> RObject<E> mapToObject(IntFunction<E> mapper) {
        // The type-use annotation marks mapper results as non-null; use mapToOptional when the
        // mapper may return null.
        return new ObjectBinding<>(() -> mapper.apply(get()), this);
    }

    @NotNull
    default <@Nullable E> ROptional<E> mapToOptional(IntFunction<E> mapper) {
        return new OptionalBinding<>(() -> mapper.apply(get()), this);
    }

    //# Consumers

    @NotNull
    default RInt onWillChange(@NotNull Consumer<IntChangeEvent> consumer) {
        // The default keeps no reference to the consumer and only returns this for chaining.
        return this;
    }

    @NotNull
    default RInt offWillChange(@NotNull Consumer<IntChangeEvent> consumer) {
        return this;
    }

    @NotNull
    default RInt onChanged(@NotNull Consumer<IntChangeEvent> consumer) {
        return this;
    }

    @NotNull
    default RInt offChanged(@NotNull Consumer<IntChangeEvent> consumer) {
        return this;
    }

    @Override
    @NotNull
    default RInt onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default RInt offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
