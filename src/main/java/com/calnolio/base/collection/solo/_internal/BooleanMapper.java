package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RObject;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Maps values of an observed object.
 *
 * @param <E> type of the original object
 */
public final class BooleanMapper<E> extends BooleanSoloBase {
    @NotNull
    private final RObject<E> source;
    @NotNull
    private final Function<E, @NotNull Boolean> mapper;

    /**
     * Creates a new instance.
     *
     * @param source the observed object
     * @param mapper the mapping function
     */
    public BooleanMapper(@NotNull final RObject<E> source,
                         @NotNull final Function<@NotNull E, @NotNull Boolean> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    Boolean compute() {
        return mapper.apply(source.get());
    }
}
