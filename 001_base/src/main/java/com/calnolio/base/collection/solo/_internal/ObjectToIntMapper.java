/*
 * Integer value that follows an inner RInt selected by mapping the object source's current value.
 * attach listens for source changes and picks the inner int. Each change event moves the
 * invalidation listener to the newly mapped RInt and invalidates this value. detach drops both
 * registrations. value() reads the tracked inner int, or maps the source value on demand when none
 * is tracked.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RObject;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectToIntMapper<E> extends IntBinding2 implements Consumer<ObjectChangeEvent<E>> {

    @NotNull
    private final RObject<E> source;

    @Nullable
    private RInt currentBinding;

    @NotNull
    private final Function<E, @NotNull RInt> mapper;

    public ObjectToIntMapper(@NotNull RObject<E> source, @NotNull Function<E, @NotNull RInt> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void accept(ObjectChangeEvent<E> t) {
        this.rebind(t.newValue());
    }

    @Override
    void attach() {
        this.source.onChanged(this);
        rebind(this.source.get());
    }

    @Override
    void detach() {
        this.source.offChanged(this);
        if (this.currentBinding != null) {
            this.currentBinding.offInvalid(this);
            this.currentBinding = null;
        }
    }

    @Override
    Integer value() {
        return (this.currentBinding == null ? this.mapper.apply(this.source.get()).get() : this.currentBinding.get());
    }

    private void rebind(@Nullable E newValue) {
        if (this.currentBinding != null) {
            this.currentBinding.offInvalid(this);
            this.currentBinding = null;
        }
        // A null source value leaves no inner int tracked, so value() passes the null straight to
        // the mapper.
        if (newValue != null) {

            this.currentBinding = this.mapper.apply(newValue);
            this.currentBinding.onInvalid(this);
        }
        // Invalidates after every rebind, even if the new inner int holds an equal value.
        this.handleInvalidated();
    }
}
