/*
 * Seeds a PartiallyOrderedSet with the given elements, feeds relations into it, and then copies
 * its iteration order into a list.
 */
package com.calnolio.base.sugar;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.sugar._internal.PartiallyOrderedSet;

import org.jetbrains.annotations.NotNull;

// Collects relations between elements and builds them, once, into an ordered iterable.
public final class PartiallyOrderedSetBuilder<@NotNull E>
{
    private final PartiallyOrderedSet<E> set;
    private boolean built;

    public static <E> PartiallyOrderedSetBuilder<E> ofAll(@NotNull ObjectIterable<E> collection)
    {
        return new PartiallyOrderedSetBuilder<>(collection);
    }

    private PartiallyOrderedSetBuilder(@NotNull ObjectIterable<E> collection)
    {
        this.set = new PartiallyOrderedSet<>(collection);
    }

    /**
     * Returns this so calls can be chained. Once build has run, the state check fails instead.
     */
    public PartiallyOrderedSetBuilder<E> addRelation(@NotNull E lesser, @NotNull E greater)
    {
        checkNotBuilt();
        set.addRelation(lesser, greater);
        return this;
    }

    public @NotNull ObjectIterable<E> build()
    {
        checkNotBuilt();
        // The flag is set before iterating, so a second build or a later addRelation fails the
        // state check, even if the iteration itself throws.
        built = true;

        ObjectIterator<E> iterator = set.iterator();
        IListBuilder<E> listBuilder = IListBuilder.of();
        while (iterator.hasNext())
        {
            listBuilder.inject(iterator.next());
        }
        return listBuilder.build();
    }

    private void checkNotBuilt()
    {
        Checks.checkState(!built);
    }
}
