/*
 * Boolean value that follows an inner RBoolean chosen by mapping the object source's current
 * value. attach registers for the source's change events and picks the inner boolean. Each change
 * event then moves the invalidation listener to the newly mapped RBoolean and invalidates this
 * value. detach removes both registrations. value() reads the tracked inner boolean, or maps the
 * source value on demand when none is tracked.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RObject;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectToBooleanMapper<E> extends BooleanBinding2 implements Consumer<ObjectChangeEvent<E>> {

    @NotNull
    private final RObject<E> source;

    @Nullable
    private RBoolean currentBinding;

    @NotNull
    private final Function<E, @NotNull RBoolean> mapper;

    public ObjectToBooleanMapper(@NotNull RObject<E> source, @NotNull Function<E, @NotNull RBoolean> mapper) {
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
    Boolean value() {
        return (this.currentBinding == null ? this.mapper.apply(this.source.get()).isTrue() : this.currentBinding.isTrue());
    }

    private void rebind(@Nullable E newValue) {
        if (this.currentBinding != null) {
            this.currentBinding.offInvalid(this);
            this.currentBinding = null;
        }
        // A null source value tracks no inner boolean, so value() then passes the null straight to
        // the mapper.
        if (newValue != null) {

            this.currentBinding = this.mapper.apply(newValue);
            this.currentBinding.onInvalid(this);
        }
        // Invalidates after every rebind, even when the newly mapped boolean holds the same value.
        this.handleInvalidated();
    }
}
