/*
 * Base for iterators whose public hasNext and next pass calls to the subclass hooks hasNext0 and
 * next0, turning any UncheckedIOException they throw back into its IOException cause; close
 * releases the resource given at construction.
 */
package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoIterator;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for implementing an {@link IoIterator}.
 *
 * @param <E> The type of elements returned by the iterator.
 */
abstract public class AbstractIoIterator<E> implements IoIterator<E> {

    private final Closeable closeable;

    protected AbstractIoIterator() {
        // A no-op closeable stands in when there is no resource, so close never has a null field
        // to call.
        closeable = () -> {};
    }

    protected AbstractIoIterator(final Closeable closeable) {
        this.closeable = closeable;
    }

    @Override
    public final boolean hasNext() throws IOException {
        try {
            return hasNext0();
        } catch (final UncheckedIOException e) {
            // getCause on UncheckedIOException is typed IOException, so this rethrows the checked
            // exception this method declares.
            throw e.getCause();
        }
    }

    abstract protected boolean hasNext0() throws IOException;

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public final E next() throws IOException {
        try {
            return next0();
        } catch (final UncheckedIOException e) {
            throw e.getCause();
        }
    }

    @NotNull
    abstract protected E next0() throws IOException;

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        // Closes only the constructor's resource.
        closeable.close();
    }
}
