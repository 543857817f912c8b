/*
 * Lets double values be combined into derived values: each factory, arithmetic, comparison and
 * mapping method wraps a lambda in a new binding and passes that binding the reactive operands the
 * lambda reads. Plain double operands are only captured in the lambda and are never passed as
 * dependencies. Each operation returns another RDouble, RBoolean, RObject or ROptional, so derived
 * values can be chained.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo._internal.BooleanBinding;
import com.calnolio.base.collection.solo._internal.DoubleBinding;
import com.calnolio.base.collection.solo._internal.ObjectBinding;
import com.calnolio.base.collection.solo._internal.OptionalBinding;
import com.calnolio.base.sugar.Checks;

import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A collection wrapping a single double value
 */
public interface RDouble extends RSolo {
    /**
     * Convenience factory method to create a binding wrapping a double supplier
     * @param inner      A supplier for the underlying value
     * @param dependency Dependency for the new binding
     * @return A new double binding
     */
    static RDouble of(DoubleSupplier inner,
                      RCollection dependency) {
        // With exactly one dependency, Java picks this fixed-arity overload over the varargs one,
        // so no length check is needed here.
        return new DoubleBinding(inner, dependency);
    }

    /**
     * Convenience factory method to create a binding wrapping a double supplier
     * @param inner      A supplier for the underlying value
     * @param dependency Dependencies for the new binding
     * @return A new double binding
     */
    static RDouble of(DoubleSupplier inner, RCollection... dependency) {
        // Checks.checkArgument rejects an empty dependency list, e.g. of(supplier) with no
        // collections, before any binding is built.
        Checks.checkArgument(dependency.length > 0);
        return new DoubleBinding(inner, dependency);
    }

    //# Get

    /**
     * @return The underlying double value
     */
    double get();

    //# Operations

    // unary

    static RDouble abs(RDouble op) {
        // Math.abs turns -0.0 into 0.0 and leaves NaN as NaN.
        return new DoubleBinding(() -> Math.abs(op.get()), op);
    }

    static RDouble minOf(RDouble a, RDouble b) {
        // Math.min returns NaN if either input is NaN and treats -0.0 as smaller than 0.0; both
        // operands become dependencies.
        return new DoubleBinding(() -> Math.min(a.get(), b.get()), a, b);
    }

    static RDouble minOf(RDouble a, double b) {
        // The constant b is captured in the lambda, so only a is a dependency.
        return new DoubleBinding(() -> Math.min(a.get(), b), a);
    }

    static RDouble maxOf(RDouble a, RDouble b) {
        return new DoubleBinding(() -> Math.max(a.get(), b.get()), a, b);
    }

    static RDouble maxOf(RDouble a, double b) {
        return new DoubleBinding(() -> Math.max(a.get(), b), a);
    }

    // binary
    default RDouble plus(RDouble op) {
        // Both this and op are passed as dependencies; the lambda reads their current values each
        // time it runs.
        return new DoubleBinding(() -> get() + op.get(), this, op);
    }

    default RDouble plus(double op) {
        return new DoubleBinding(() -> get() + op, this);
    }

    default RDouble minus(RDouble op) {
        return new DoubleBinding(() -> get() - op.get(), this, op);
    }

    default RDouble minus(double op) {
        return new DoubleBinding(() -> get() - op, this);
    }

    default RDouble multiply(RDouble op) {
        return new DoubleBinding(() -> get() * op.get(), this, op);
    }

    default RDouble multiply(double op) {
        return new DoubleBinding(() -> get() * op, this);
    }

    default RDouble divide(RDouble op) {
        // Floating-point division never throws: 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives NaN.
        return new DoubleBinding(() -> get() / op.get(), this, op);
    }

    default RDouble divide(double op) {
        return new DoubleBinding(() -> get() / op, this);
    }

    //# Boolean operations

    default RBoolean isEqualTo(RDouble op) {
        // Uses exact ==, so NaN never equals anything, itself included, while 0.0 equals -0.0; a
        // result such as 0.1 + 0.2 will not equal 0.3.
        return new BooleanBinding(() -> get() == op.get(), this, op);
    }

    default RBoolean isEqualTo(double op) {
        return new BooleanBinding(() -> get() == op, this);
    }

    default RBoolean isGreaterThan(RDouble op) {
        // Every ordering comparison is false when either side is NaN.
        return new BooleanBinding(() -> get() > op.get(), this, op);
    }

    default RBoolean isGreaterThan(double op) {
        return new BooleanBinding(() -> get() > op, this);
    }

    default RBoolean isGreaterThanOrEqualTo(RDouble op) {
        return new BooleanBinding(() -> get() >= op.get(), this, op);
    }

    default RBoolean isGreaterThanOrEqualTo(double op) {
        return new BooleanBinding(() -> get() >= op, this);
    }

    default RBoolean isLessThan(RDouble op) {
        return new BooleanBinding(() -> get() < op.get(), this, op);
    }

    default RBoolean isLessThan(double op) {
        return new BooleanBinding(() -> get() < op, this);
    }

    default RBoolean isLessThanOrEqualTo(RDouble op) {
        return new BooleanBinding(() -> get() <= op.get(), this, op);
    }

    default RBoolean isLessThanOrEqualTo(double op) {
        return new BooleanBinding(() -> get() <= op, this);
    }

    //# Mappers

    @NotNull
    default <@NotNull E> RObject<E> mapToObject(DoubleFunction<E> mapper) {
        // The type-use annotation marks mapper results as non-null; mapToOptional below is the
        // variant whose mapper may return null.
        return new ObjectBinding<>(() -> mapper.apply(get()), this);
    }

    @NotNull
    default <@Nullable E> ROptional<E> mapToOptional(DoubleFunction<E> mapper) {
        return new OptionalBinding<>(() -> mapper.apply(get()), this);
    }

    //# Consumers

    @NotNull
    default RDouble onWillChange(@NotNull Consumer<DoubleChangeEvent> consumer) {
        // The default body keeps no reference to the consumer and only returns this for chaining.
        return this;
    }

    @NotNull
    default RDouble offWillChange(@NotNull Consumer<DoubleChangeEvent> consumer) {
        return this;
    }

    @NotNull
    default RDouble onChanged(@NotNull Consumer<DoubleChangeEvent> consumer) {
        return this;
    }

    @NotNull
    default RDouble offChanged(@NotNull Consumer<DoubleChangeEvent> consumer) {
        return this;
    }

    @Override
    @NotNull
    default RDouble onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default RDouble offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
