/*
 * Exposes a value read from a second reactive object that mapper chooses for the source's current
 * value. While subscribed, it listens to the source, and each source change runs rebind. Rebind
 * stops listening for invalidation on the old inner object, asks mapper for a new one, listens on
 * that, then calls handleInvalidated. The source listener and the inner listener are both removed
 * on unsubscribe.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RObject;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectToObjectMapper<@NotNull E, @NotNull TARGET> extends AbstractObjectBinding<TARGET> implements Consumer<ObjectChangeEvent<E>> {
    @NotNull private final RObject<@NotNull E> source;
    @Nullable private RObject<@NotNull TARGET> boundTarget;
    @NotNull private final Function<@NotNull E, @NotNull RObject<@NotNull TARGET>> mapper;

	@SuppressWarnings("null")
    public ObjectToObjectMapper(@NotNull RObject<@NotNull E> source, @NotNull Function<@NotNull E, @NotNull RObject<@NotNull TARGET>> mapper) {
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
     * When nothing is bound (before subscribe, after unsubscribe, or after a null value) mapper
     * runs again on every call and nothing is cached.
     */
    @Override @NotNull TARGET compute() {
        return boundTarget == null
            ?mapper.apply(source.get()).get()
            :boundTarget.get();
    }

    /**
     * The old listener must go first, or a stale inner object would keep invalidating this
     * binding; a null value leaves nothing bound.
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
