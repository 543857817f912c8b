/*
 * Turns an optional source into a long, taken from an RLong that mapper picks for a present value,
 * or from defaultValue when the source is empty. Attach listens for source changes and binds right
 * away; each change swaps the invalidation listener to the newly chosen RLong and invalidates this
 * solo. Unlike the sibling mappers, rebind always binds something, so boundTarget is null only
 * before attach or after detach.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.OptionalChangeEvent;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.ROptional;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionalToLongMapper<@Nullable E> extends LongSolo implements Consumer<OptionalChangeEvent<E>> {
    @NotNull private final ROptional<@Nullable E> source;
    @Nullable private RLong boundTarget;
    @NotNull private final Function<@Nullable E, @NotNull RLong> mapper;
    /**
     * Used both as the bound target and, when unbound, as the read fallback whenever the source
     * value is null.
     */
    private final RLong defaultValue;

    @SuppressWarnings("null")
    public OptionalToLongMapper(@NotNull ROptional<@Nullable E> source, @NotNull Function<@NotNull E, @NotNull RLong> mapper, RLong defaultValue) {
        super(source);
        this.source = source;
        this.mapper = mapper;
        this.defaultValue = defaultValue;
    }

    @Override public void accept(OptionalChangeEvent<E> event) {
        rebind(event.newValueOrNull());
    }

    @Override void attach() {
        source.onChanged(this);
        rebind(source.getOrNull());
    }

    @Override void detach() {
        source.offChanged(this);
        if (boundTarget != null) {
            boundTarget.offInvalid(this);
            boundTarget = null;
        }
    }

    /**
     * Example: unbound with an empty source returns defaultValue.get(); with a present value it
     * calls mapper and reads that RLong.
     */
    @Override @NotNull Long compute() {
        if (boundTarget == null) {
            @Nullable E source = this.source.getOrNull();
            return source == null ?defaultValue.get() :mapper.apply(source).get();
        } else {
            return boundTarget.get();
        }
    }

    /**
     * The old listener is removed but the field is not nulled, since both branches overwrite it
     * immediately.
     */
    private void rebind(@Nullable E value) {
        if (boundTarget != null) {
            boundTarget.offInvalid(this);
        }
        if (value == null) {
            boundTarget = defaultValue;
        } else {
            boundTarget = mapper.apply(value);
        }
        // Both branches assigned a target above, so this registration covers the default as well
        // as a mapped RLong.
        boundTarget.onInvalid(this);
        handleInvalidated();
    }
}
