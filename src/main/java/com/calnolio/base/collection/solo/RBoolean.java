package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo._internal.BooleanBinding;
import com.calnolio.base.collection.solo._internal.ObjectBinding;
import com.calnolio.base.collection.solo._internal.OptionalBinding;
import com.calnolio.base.sugar.Checks;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Collection representing a single boolean value
 */
public interface RBoolean extends RSolo {
    /**
     * Convenience factory method to create a binding wrapping a boolean supplier
     * @param inner      Supplier for the underlying value
     * @param dependency Dependency for the binding
     * @return A new boolean binding
     */
    static RBoolean of(BooleanSupplier inner,
                       RCollection dependency) {
        return new BooleanBinding(inner, dependency);
    }

    /**
     * Convenience factory method to create a binding wrapping a boolean supplier
     * @param inner      Supplier for the underlying value
     * @param dependency Dependencies for the binding
     * @return A new boolean binding
     */
    static RBoolean of(BooleanSupplier inner, RCollection... dependency) {
        Checks.checkArgument(dependency.length > 0);
        return new BooleanBinding(inner, dependency);
    }

    //# Get

    /**
     * @return The boolean
     */
    boolean isTrue();

    default boolean isFalse() {
        return !isTrue();
    }

    static RBoolean not(RBoolean op) {
        return new BooleanBinding(op::isFalse, op);
    }

    default RBoolean and(RBoolean op) {
        return new BooleanBinding(
                () -> this.isTrue() && op.isTrue(),
                this, op);
    }

    default RBoolean and(boolean op) {
        return new BooleanBinding(
                () -> this.isTrue() && op,
                this);
    }

    default RBoolean or(RBoolean op) {
        return new BooleanBinding(
                () -> this.isTrue() || op.isTrue(),
                this, op);
    }

    default RBoolean or(boolean op) {
        return new BooleanBinding(
                () -> this.isTrue() || op,
                this);
    }

    default RBoolean isEqualTo(RBoolean op) {
        return new BooleanBinding(
                () -> this.isTrue() == op.isTrue(),
                this, op);
    }

    default RBoolean isEqualTo(boolean op) {
        return new BooleanBinding(
                () -> this.isTrue() == op,
                this);
    }

    default <E> RObject<E> mapToObject(E onTrue, E onFalse) {
        return new ObjectBinding<>(
                () -> this.isTrue() ? onTrue : onFalse,
                this);
    }

    default <E> RObject<E> mapToObject(RObject<E> onTrue, RObject<E> onFalse) {
        return new ObjectBinding<>(
                () -> this.isTrue() ? onTrue.get() : onFalse.get(),
                this, onTrue, onFalse);
    }

    default <E> ROptional<E> mapToOptional(E onTrue, E onFalse) {
        return new OptionalBinding<>(
                () -> this.isTrue() ? onTrue : onFalse,
                this);
    }

    default <E> ROptional<E> mapToOptional(ROptional<E> onTrue, ROptional<E> onFalse) {
        return new OptionalBinding<>(
                () -> this.isTrue() ? onTrue.getOrNull() : onFalse.getOrNull(),
                this, onTrue, onFalse);
    }

    //# Consumers

    /**
     * Adds an {@link Consumer} to consume {@link BooleanChangeEvent events} before the underlying value is
     * changed.
     * @return This member, for daisy-chaining
     */
    @NotNull
    RBoolean onWillChange(@NotNull Consumer<BooleanChangeEvent> consumer);

    /**
     * Removes an {@link Consumer previously-added consumer}.
     * @return This member, for daisy-chaining
     */
    @NotNull
    RBoolean offWillChange(@NotNull Consumer<BooleanChangeEvent> consumer);

    /**
     * Adds an {@link Consumer} to consume {@link BooleanChangeEvent events} after the underlying value is
     * changed.
     * @return This member, for daisy-chaining
     */
    @NotNull
    RBoolean onChanged(@NotNull Consumer<BooleanChangeEvent> consumer);

    /**
     * Removes an {@link Consumer previously-added consumer}.
     * @return This member, for daisy-chaining
     */
    @NotNull
    RBoolean offChanged(@NotNull Consumer<BooleanChangeEvent> consumer);

    @Override
    @NotNull
    RBoolean onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    RBoolean offInvalid(@NotNull InvalidationListener listener);
}
