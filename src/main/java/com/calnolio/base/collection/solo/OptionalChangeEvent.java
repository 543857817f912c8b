package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.solo._internal.OptionalChangeEventImpl;
import com.calnolio.base.sugar.Checks;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Change events for optional members.
 * @param <E> The type of the member
 */
public interface OptionalChangeEvent<E> extends ChangeEvent<ROptional<E>, OptionalChangeEventReplication<E>> {
    /**
     * Convenience factory method for creating a new optional change event
     * @param source   The collection that sent the event
     * @param oldRevision The revision of the source before the change
     * @param newRevision The revision of the source after the change
     * @param oldValue The old value
     * @param newValue The new value
     * @param         <E> The type of the member
     * @return A new {@link OptionalChangeEvent} instance
     */
    static <E> OptionalChangeEvent<E> of(
            @NotNull ROptional<E> source,
            int oldRevision,
            int newRevision,
            @Nullable E oldValue,
            @Nullable E newValue) {
        return new OptionalChangeEventImpl<>(source, oldRevision, newRevision, oldValue, newValue);
    }

    //# Optional oldValue

    /**
     * @return True if the old value of the change event is null, false otherwise.
     */
    default boolean isOldValueNull() {
        // A null old value means the member held no value before the change.
        return null == oldValueOrNull();
    }

    /**
     * @return True if the old value of the change event is present, false otherwise
     */
    default boolean isOldValuePresent() {
        return null != oldValueOrNull();
    }

    /**
     * @return The old value of the change event; fails the state check if the old value is null.
     */
    @NotNull
    default E oldValue() {
        // This fails the state check when the old value is null, for example on a change from
        // empty to set. In that case use oldValueOrNull or oldValueAsOptional.
        Checks.checkState(isOldValuePresent());
        E value = oldValueOrNull();
        // The check above already requires a value; the assert restates it for the @NotNull
        // return.
        assert value != null;
        return value;
    }

    /**
     * @return The old value of the change event, or null if the old value is null
     */
    @Nullable
    E oldValueOrNull();

    /**
     * @return The old value of the change event, as an {@link Optional}
     */
    default Optional<E> oldValueAsOptional() {
        // Optional.ofNullable turns a null value into an empty Optional.
        return Optional.ofNullable(oldValueOrNull());
    }

    //# Optional newValue

    /**
     * @return True if the new value of the change event is null, false otherwise.
     */
    default boolean isNewValueNull() {
        return null == newValueOrNull();
    }

    /**
     * @return True if the new value of the change event is present, false otherwise
     */
    default boolean isNewValuePresent() {
        return null != newValueOrNull();
    }

    /**
     * @return The new value of the change event; fails the state check if the new value is null.
     */
    @NotNull
    default E newValue() {
        // This fails the state check when the new value is null, for example on a change that
        // empties the member.
        Checks.checkState(isNewValuePresent());
        E value = newValueOrNull();
        // The check above already requires a value; the assert restates it for the @NotNull
        // return.
        assert value != null;
        return value;
    }

    /**
     * @return The new value of the change event, or null if the new value is null
     */
    @Nullable
    E newValueOrNull();

    /**
     * @return The new value of the change event, as an {@link Optional}
     */
    default Optional<E> newValueAsOptional() {
        return Optional.ofNullable(newValueOrNull());
    }

    /**
     * Generates a replication object for this instance.
     * @return The replication instance
     */
    @Override
    @NotNull
    OptionalChangeEventReplication<E> replicate();
}
