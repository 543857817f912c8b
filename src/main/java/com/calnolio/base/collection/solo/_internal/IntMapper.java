package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RObject;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Maps values of an observed object.
 *
 * @param <E> type of the original object
 */
public final class IntMapper<E> extends IntSoloBase {
    @NotNull
    private final RObject<E> source;
    @NotNull
    private final Function<E, @NotNull Integer> mapper;

    /**
     * Creates a new instance.
     *
     * @param source the observed object
     * @param mapper the mapping function
     */
    public IntMapper(@NotNull final RObject<E> source,
                     @NotNull final Function<@NotNull E, @NotNull Integer> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    Integer compute() {
        return mapper.apply(source.get());
    }
}
