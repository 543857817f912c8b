package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An {@link ObjectIterator} that maps elements of some element-type {@code ? extends E} to
 * another element-type {@code ? extends R}, using a given mapping {@link Function} that
 * may also skip some elements (indicated by the return value of the mapping function).
 *
 * @param <E> original element-type
 * @param <R> result element-type
 */
public final class MapOrSkipObjectIterator<E, R> extends AbstractObjectIterator<R> {
    private final ObjectIterator<E> source;
    private final Function<@NotNull ? super E, @Nullable R> mapper;

    /**
     * Constructs a new {@link MapOrSkipObjectIterator}.
     *
     * @param source {@link ObjectIterator} to be mapped
     * @param mapper a {@link Function} that maps elements of {@code source} to the return-values
     *               of this {@link MapOrSkipObjectIterator} (or maps them to {@code null} if they
     *               should be skipped)
     */
    public MapOrSkipObjectIterator(ObjectIterator<E> source, Function<@NotNull ? super E, @Nullable R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public boolean hasNext() {
        if (needsAdvance) {
            advance();
        }
        return found;
    }

    @Override
    protected @NotNull R provideNext() {
        assert nextValue != null;
        R value = nextValue;
        needsAdvance = true;
        nextValue = null;
        return value;
    }

    private void advance() {
        assert needsAdvance && nextValue == null;
        needsAdvance = false;
        while (source.hasNext()) {
            @Nullable R value = mapper.apply(source.next());
            if (value != null) {
                nextValue = value;
                found = true;
                return;
            }
        }
        found = false;
    }

    private boolean needsAdvance = true;  // the next element is looked up lazily on the first hasNext()
    private R nextValue;
    private boolean found;
}
