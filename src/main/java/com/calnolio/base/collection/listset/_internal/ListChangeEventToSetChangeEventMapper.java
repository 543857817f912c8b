/*
 * Turns list change notifications into set change notifications for a listener that expects
 * SetChangeEvents. Each accepted ListChangeEvent is switched on its type. Structural changes
 * become the matching SetChangeEvent, built against the stored set and carrying the same old and
 * new revisions, while order-only changes and in-place updates are dropped. The static predicate
 * lets callers find, among registered listeners, the mapper that wraps a particular consumer.
 */
package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of a listener for {@link ListChangeEvent}s that maps them to corresponding {@link SetChangeEvent}s
 * and passes it to a second listener.
 */
public final class ListChangeEventToSetChangeEventMapper<E> implements Consumer<ListChangeEvent<E>> {

    /**
     * Set named as the source of every SetChangeEvent built here.
     */
    @NotNull
    private final RSet<E> set;

    @NotNull
    private final Consumer<SetChangeEvent<E>> consumer;

    public static <E> ListChangeEventToSetChangeEventMapper<E> of(@NotNull RSet<E> set,
                                                                  @NotNull Consumer<SetChangeEvent<E>> consumer) {
        return new ListChangeEventToSetChangeEventMapper<>(set, consumer);
    }

    /**
     * Matches by reference: a mapper is found only if it wraps this exact consumer object, so a
     * distinct but equal consumer does not match.
     */
    public static Predicate<?> predicate(@NotNull Consumer<?> consumer) {
        return o -> o instanceof ListChangeEventToSetChangeEventMapper
                && ((ListChangeEventToSetChangeEventMapper<?>)o).consumer == consumer;
    }

    private ListChangeEventToSetChangeEventMapper(@NotNull RSet<E> set,
                                                  @NotNull Consumer<SetChangeEvent<E>> consumer) {
        this.set = set;
        this.consumer = consumer;
    }

    @Override
    public void accept(ListChangeEvent<E> listChangeEvent) {
        // Revisions pass through unchanged, so the set listener sees the same revision sequence as
        // the list.
        switch (listChangeEvent.type()) {
            case INJECT:
                // An injection reports only the newly added elements.
                consumer.accept(SetChangeEvent.ofInject(set,
                                                        listChangeEvent.oldRevision(),
                                                        listChangeEvent.newRevision(),
                                                        listChangeEvent.newElements()));
                break;
            case EXTRACT:
                // Extraction exposes the "old" elements to interested listeners.
                consumer.accept(SetChangeEvent.ofExtract(set,
                                                         listChangeEvent.oldRevision(),
                                                         listChangeEvent.newRevision(),
                                                         listChangeEvent.oldElements()));
                break;
            case REPLACE:
                // Replace and reset carry both the removed and the added elements.
                consumer.accept(SetChangeEvent.ofReplace(set,
                                                         listChangeEvent.oldRevision(),
                                                         listChangeEvent.newRevision(),
                                                         listChangeEvent.oldElements(),
                                                         listChangeEvent.newElements()));
                break;
            case RESET:
                consumer.accept(SetChangeEvent.ofReset(set,
                                                       listChangeEvent.oldRevision(),
                                                       listChangeEvent.newRevision(),
                                                       listChangeEvent.oldElements(),
                                                       listChangeEvent.newElements()));
                break;
            case CLEAR:
                // A clear reports only the elements that were present before it.
                consumer.accept(SetChangeEvent.ofClear(set,
                                                       listChangeEvent.oldRevision(),
                                                       listChangeEvent.newRevision(),
                                                       listChangeEvent.oldElements()));
                break;
            case MOVE:
            case REVERSE:
            case ORDER:
            case UPDATE_ELEMENT:
                // Everything that doesn't modify or restructure the set is thrown away here.
                break;
            default:
                // Reached only for a type value not listed above.
                throw new ShouldNeverHappenException();
        }
    }
}
