/*
 * Mutable hash-backed set that builds a java.util.HashSet from one element, an array, an
 * ObjectIterable or an ObjectIterator and hands it to InternalSet, or rebuilds its state from a
 * beam reader. BEAM_INFO carries package 779 and instance 4724, the pair the package agent maps to
 * writeSet, which forwards to InternalSet.write. Cloning, change application and conversion to an
 * ISet all work on the inherited element storage and revision.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class WSetImpl<E> extends InternalSet<WSet<E>, E> implements WSet<E>
{
    /**
     * Declares WSet.BEAM_INFO as parent; beamId() returns this id, so it must match the agent's
     * case 4724.
     */
    public static final BeamInfo<WSetImpl> BEAM_INFO = BeamInfo.ofInternal(WSetImpl.class,
        WSet.BEAM_INFO, 779, 4724);

    public WSetImpl()
    {
        super(new HashSet<>());
    }

    public WSetImpl(E e)
    {
        super(singletonSet(e));
    }

    private static <E> Set<E> singletonSet(E e)
    {
        Set<E> ret = new HashSet<>(1);
        ret.add(e);
        return ret;
    }

    private static <E> Set<E> fromIterable(ObjectIterable<? extends E> iterable)
    {
        // Presizes only when the iterable reports a size; duplicates collapse, so five items with
        // two equal yield four elements.
        Set<E> set = iterable.isSized() ? new HashSet<>(iterable.size()) : new HashSet<>();
        for (E e : iterable)
        {
            set.add(e);
        }
        return set;
    }

    private static <E> Set<E> fromIterator(ObjectIterator<E> iterator)
    {
        Set<E> set = new HashSet<>();
        while (iterator.hasNext())
        {
            set.add(iterator.next());
        }
        return set;
    }

    private static <E> Set<E> fromArray(E[] array)
    {
        Set<E> set = new HashSet<>(1);

        set.addAll(Arrays.asList(array));
        return set;
    }

    @SafeVarargs
    public WSetImpl(@NotNull E... array)
    {
        super(fromArray(array));
    }

    public WSetImpl(@NotNull ObjectIterable<@NotNull ? extends E> iterable)
    {
        super(fromIterable(iterable));
    }

    /**
     * Private, so only _clone uses it, to copy the current elements through _iterator().
     */
    private WSetImpl(@NotNull ObjectIterator<E> outerIterator)
    {
        super(fromIterator(outerIterator));
    }

    public WSetImpl(BeamableObjectReader reader, GenericReader<?>[] genericElementReaders)
        throws IOException
    {
        super(reader, genericElementReaders);
    }

    /**
     * Writer the agent registers for instance 4724; it adds nothing beyond InternalSet.write.
     */
    @NoSuperJava
    static <E> void writeSet(WSetImpl<E> set, ValueWriter w, GenericWriter<?>[] genericWriters)
        throws IOException
    {
        InternalSet.write(set, w, genericWriters);
    }

    @Override
    public WSetImpl<E> _clone(boolean immutable)
    {
        if (immutable)
        {
            // The copy takes the source's revision, so both report the same revision right after
            // cloning.
            WSetImpl<E> ret = new WSetImpl<>(this._iterator());

            ret._setRevision(_revision());
            return ret;
        }
        return new WSetImpl<>();
    }

    @Override
    public <SOURCE> WSet<E> apply(@NotNull SetChangeEvent<SOURCE> changes,
        @NotNull Function<SOURCE, E> originToTarget)
    {
        // Mutates this set in place and returns it rather than a copy; originToTarget maps each
        // source value to an element.
        this.applyChanges(changes, originToTarget);
        return this;
    }

    @Override
    public BeamId beamId()
    {
        return BEAM_INFO.beamId();
    }

    public ISet<E> asISet()
    {
        // Precondition: the set is not object-based, checked only with assertions on. An empty set
        // yields the shared EmptyISet, any other a HashISet over getElements().
        assert !_isObjectbased();
        return isEmpty() ? EmptyISet.get() : new HashISet<>(this.getElements());
    }

}
