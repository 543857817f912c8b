package com.calnolio.base.collection._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;
import com.calnolio.base.scotty.underthehood.objectbase.ChangeManager;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;

import org.jetbrains.annotations.NotNull;

/**
 * Base class of the list, set and map implementations: iterable, transactional collections.
 */
public abstract class InternalIterableCollection<E, CM extends ChangeManager<?>>
        extends BeamableCollection<CM>
        implements ObjectIterable<E> {
    @SuppressWarnings("rawtypes")
    public static final BeamInfo<InternalIterableCollection> BEAM_INFO = BeamInfo.ofAbstract(InternalIterableCollection.class,
            779, 4772);

    protected InternalIterableCollection() {
    }

    protected InternalIterableCollection(BeamableObjectReader in)
            throws IOException {
        super(in);
    }

    /**
     * @return an iterator over the current content, from the change manager when objectbased
     */
    @NotNull
    protected abstract ObjectIterator<E> iterator0();

    @Override
    @NotNull
    public final ObjectIterator<E> iterator() {
        return iterator0();
    }

    protected Spliterator<E> spliterator0() {
        return Spliterators.spliterator(iterator(), size(), 0);
    }

    @Override
    public final Spliterator<E> spliterator() {
        return spliterator0();
    }

    @Override
    public final String toString() {
        return toString("[", ", ", "]");
    }

    /**
     * Iterator over a known number of elements; throws {@link java.util.ConcurrentModificationException}
     * when the collection was changed since the iterator was created.
     */
    protected abstract class _AbstractIterator implements ObjectIterator<E> {
        private final int size;
        private final int rev = _revision();
        private int index;

        protected _AbstractIterator(int size) {
            this.size = size;
        }

        /**
         * @return the element at {@code nextIndexToBeReturned}; called once per index, in ascending order
         */
        protected abstract E provideNext(int nextIndexToBeReturned);

        @Override
        public final boolean hasNext() {
            _checkForConcurrentModification(rev);
            return index < size;
        }

        @Override
        @NotNull
        public final E next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return provideNext(index++);
        }
    }
}
