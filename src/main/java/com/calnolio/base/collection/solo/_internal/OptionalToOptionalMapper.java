/*
 * Flattens an optional source into the value of an inner ROptional that mapper returns for the
 * present source value. Attach registers for source changes and binds immediately. Every change
 * detaches the invalidation listener from the old inner optional, binds the new one if the value
 * is non-null, and invalidates this solo. Detach removes both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.OptionalChangeEvent;
import com.calnolio.base.collection.solo.ROptional;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionalToOptionalMapper<@Nullable E, @Nullable TARGET> extends OptionalSolo<TARGET> implements Consumer<OptionalChangeEvent<E>> {
    @NotNull private final ROptional<@Nullable E> source;
    @Nullable private ROptional<@Nullable TARGET> boundTarget;
    @NotNull private final Function<@Nullable E, @NotNull ROptional<@Nullable TARGET>> mapper;

    public OptionalToOptionalMapper(@NotNull ROptional<@Nullable E> source, @NotNull Function<@Nullable E, @Nullable ROptional<@Nullable TARGET>> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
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
     * When unbound, mapper receives source.getOrNull(), which can be null here, whereas rebind
     * only ever passes it non-null values.
     */
    @Override @Nullable TARGET compute() {
        return boundTarget == null
            ?mapper.apply(source.getOrNull()).getOrNull()
            :boundTarget.getOrNull();
    }

    /**
     * A null source value leaves nothing bound, so compute falls back to calling mapper directly.
     */
    private void rebind(@Nullable E value) {
        if (boundTarget != null) {
            boundTarget.offInvalid(this);
            boundTarget = null;
        }
        if (value != null) {
            boundTarget = mapper.apply(value);
            boundTarget.onInvalid(this);
        }
        handleInvalidated();
    }
}
