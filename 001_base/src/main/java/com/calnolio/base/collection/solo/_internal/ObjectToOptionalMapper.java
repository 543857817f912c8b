/*
 * Same flattening scheme as the object-to-object mapper, but the inner reactive value is an
 * ROptional, so the result may be null. Subscribe registers for source changes and binds at once.
 * Each change moves the invalidation listener from the old inner optional to the one mapper
 * returns, then invalidates this binding. Unsubscribe drops both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.ROptional;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectToOptionalMapper<@NotNull E, @Nullable TARGET> extends AbstractOptionalBinding<TARGET> implements Consumer<ObjectChangeEvent<E>> {
    @NotNull private final RObject<@NotNull E> source;
    @Nullable private ROptional<@Nullable TARGET> boundTarget;
    @NotNull private final Function<@NotNull E, @NotNull ROptional<@Nullable TARGET>> mapper;

    public ObjectToOptionalMapper(@NotNull RObject<@NotNull E> source, @NotNull Function<@NotNull E, @NotNull ROptional<@Nullable TARGET>> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
    }

    @Override public void accept(ObjectChangeEvent<E> event) {
        rebind(event.newValue());
    }

    @Override void subscribe() {
        source.onChanged(this);
        rebind(source.get());
    }

    @Override void unsubscribe() {
        source.offChanged(this);
        if (boundTarget != null) {
            boundTarget.offInvalid(this);
            boundTarget = null;
        }
    }

    /**
     * An empty inner optional yields null. With no bound target, mapper is applied to the source
     * value afresh on every call.
     */
    @Override @Nullable TARGET compute() {
        return boundTarget == null
            ?mapper.apply(source.get()).getOrNull()
            :boundTarget.getOrNull();
    }

    /**
     * Stop listening to the previous inner optional before binding the next; a null value binds
     * nothing.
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
