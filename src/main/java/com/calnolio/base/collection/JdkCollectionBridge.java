/*
 * Adapts between JDK collection types and the library's own types, in both directions. JDK
 * iterables and iterators become ObjectIterable and ObjectIterator; every wrapped iterator passes
 * through IteratorWrapper, which skips null elements. RList, RSet and RMap are exposed as JDK
 * List, Set and Map views built on the JDK abstract bases. These views keep a reference to the
 * source and query it on every call instead of copying it.
 */
package com.calnolio.base.collection;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.RSet;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Facilitates consumption of YDK classes in API of JDK or 3rd party libs.
 */
public final class JdkCollectionBridge {

    private JdkCollectionBridge() {
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public static <E> ObjectIterable<@NotNull E> asYdkObjectIterable(
            @NotNull Iterable<@NotNull ? extends E> javaIterable
    ) {
        // An existing ObjectIterable is returned as is, without wrapping; the unchecked cast only
        // narrows the wildcard element type to E.
        if (javaIterable instanceof ObjectIterable) {
            return (ObjectIterable<E>) javaIterable;
        } else if (javaIterable instanceof Collection) {
            // Collections get CollectionIterable so that size and toArray come from the collection
            // itself.
            return new CollectionIterable<>((Collection<? extends E>) javaIterable);
        } else {
            return new IterableWrapper<>(javaIterable);
        }
    }

    /**
     * Each call creates a new wrapper, even when the iterator is already an ObjectIterator.
     */
    public static <E> ObjectIterator<@NotNull E> asYdkObjectIterator(Iterator<@NotNull ? extends E> iterator) {
        return new IteratorWrapper<>(iterator);
    }

    /**
     * get and size go straight to rList, so index checking is whatever rList.get does;
     * AbstractList derives iteration, equals and hashCode from these two methods.
     */
    public static <E> List<E> asJdkList(RList<E> rList) {
        return new AbstractList<E>() {
            @Override
            public E get(int index) {
                return rList.get(index);
            }

            @Override
            public int size() {
                return rList.size();
            }
        };
    }

    /**
     * AbstractSet derives contains, equals and hashCode from iterator and size, so contains is a
     * linear scan over rSet.
     */
    public static <E> Set<E> asJdkSet(RSet<E> rSet) {
        return new AbstractSet<E>() {
            @NotNull
            @Override
            public Iterator<E> iterator() {
                return rSet.iterator();
            }

            @Override
            public int size() {
                return rSet.size();
            }
        };
    }

    public static <K, V> Map<K, V> asJdkMap(RMap<K, V> rMap) {
        return new AbstractMap<K, V>() {

            @NotNull
            @Override
            public Set<Entry<K, V>> entrySet() {
                return new AbstractSet<Map.Entry<K, V>>() {
                    @NotNull
                    @Override
                    public Iterator<Entry<K, V>> iterator() {
                        // Each call takes a fresh RMap iterator and copies every entry into a
                        // Map.entry, which throws on a null key or value and whose setValue
                        // throws; remove is the Iterator default, which throws.
                        ObjectIterator<RMap.Entry<K, V>> riterator = rMap.iterator();

                        return new Iterator<Entry<K, V>>() {
                            @Override
                            public boolean hasNext() {
                                return riterator.hasNext();
                            }

                            @Override
                            public Entry<K, V> next() {
                                RMap.Entry<K, V> next = riterator.next();
                                return Map.entry(next.key(), next.value());
                            }
                        };
                    }

                    @Override
                    public int size() {
                        return rMap.size();
                    }
                };
            }

            @Override
            public int size() {
                // AbstractMap derives get and containsKey from entrySet, so both are linear scans
                // over rMap.
                return rMap.size();
            }
        };
    }

    /**
     * Used for plain iterables with no known size; each iterator call wraps a new JDK iterator.
     */
    private static final class IterableWrapper<E> extends AbstractObjectIterable<E> {
        private final Iterable<? extends E> iterable;

        private IterableWrapper(Iterable<? extends E> iterable) {
            this.iterable = iterable;
        }

        @NotNull
        @Override
        public ObjectIterator<E> iterator() {
            return asYdkObjectIterator(iterable.iterator());
        }
    }

    /**
     * Overrides size and toArray so that both are read from the collection instead of walking an
     * iterator.
     */
    private static final class CollectionIterable<E> extends AbstractObjectIterable<E> {
        private final Collection<? extends E> collection;

        private CollectionIterable(Collection<? extends E> collection) {
            this.collection = collection;
        }

        @NotNull
        @Override
        public ObjectIterator<E> iterator() {
            return asYdkObjectIterator(collection.iterator());
        }

        @Override
        public int size() {
            return collection.size();
        }

        @NotNull
        @Override
        public E @NotNull [] toArray(@NotNull Class<E> clazz) {
            @SuppressWarnings("unchecked")
            E[] target = (E[]) Array.newInstance(clazz, 0); // empty array only supplies the component type
            // collection.toArray allocates an array of clazz with the right size; unlike iteration
            // through this wrapper, the array keeps any null elements the collection holds.
            return collection.toArray(target);
        }
    }

    /**
     * Look-ahead adapter: hasNext fetches and buffers the next non-null element, and provideNext
     * hands it out and marks a new fetch as needed. provideNext asserts that a value is buffered,
     * so it relies on hasNext having returned true first. For a source [a, null, b], hasNext
     * buffers a; after provideNext, the next hasNext skips the null and buffers b; a third hasNext
     * finds nothing and returns false.
     */
    private static final class IteratorWrapper<@NotNull E> extends AbstractObjectIterator<E> {
        private final Iterator<@Nullable ? extends E> iterator;
        /**
         * True when nothing is buffered and the source must be read on the next hasNext; it starts
         * true, so nothing is read at construction.
         */
        private boolean needsFetch = true;
        @Nullable
        private E nextValue;
        /**
         * Meaningful only while needsFetch is false; repeated hasNext calls return it without
         * reading the source again.
         */
        private boolean hasNextValue;

        private IteratorWrapper(Iterator<? extends E> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            if (needsFetch) {
                fetchNext();
            }
            return hasNextValue;
        }

        @NotNull
        @Override
        protected E provideNext() {
            assert nextValue != null;
            @NotNull E ret = nextValue;
            // Clearing the buffer and raising needsFetch lets the next hasNext read on, and keeps
            // the entry assertion in fetchNext true.
            needsFetch = true;
            nextValue = null;
            return ret;
        }

        // skips null elements of the wrapped iterator
        private void fetchNext() {
            assert needsFetch && nextValue == null;

            // Cleared before the loop so that the result, found or not, stays cached until the
            // next provideNext.
            needsFetch = false;
            while (iterator.hasNext()) {
                @Nullable E candidate = iterator.next();
                if (candidate != null) {
                    hasNextValue = true;
                    nextValue = candidate;
                    return;
                }
            }

            // Source is exhausted and needsFetch stays false, so later hasNext calls return false
            // without touching the source.
            hasNextValue = false;
        }
    }
}
