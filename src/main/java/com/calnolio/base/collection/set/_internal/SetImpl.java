/*
 * Stores a set-like collection's elements in the java.util.Set given at construction and maps the
 * collection's underscore operations onto it. Strict operations (_inject, _extract,
 * addAllElements, removeAllElements) throw on a duplicate or missing element. Lenient ones
 * (_present, _absent and their bulk forms) return or ignore whether the set changed. Serialized
 * state is the inherited collection part followed by an element sequence: writeContent writes it
 * and the reader constructor reads it back in that order.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection._internal.InternalIterableCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedSet;
import com.calnolio.base.scotty.underthehood.objectbase.SetChangeManager;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
abstract class SetImpl<THIS extends RSet<E>, E>
    extends InternalIterableCollection<E, SetChangeManager>
    implements ObjectbasedSet<THIS, E>
{
    public static final BeamInfo<SetImpl> BEAM_INFO =
        BeamInfo.ofAbstract(SetImpl.class, 779, 4771);

    /**
     * Backing store for every operation; getElements returns this same instance, so changes
     * through it change this set.
     */
    private final Set<E> elements;

    SetImpl(Set<E> elements)
    {
        this.elements = elements;
    }

    @NoSuperJava
    SetImpl(BeamableObjectReader r, GenericReader<?>[] g) throws IOException
    {
        // The inherited state is read before "value" because writeContent writes it first;
        // elements are decoded with the first generic reader.
        super(r);
        this.elements = (Set<E>) r.position("value")
            .readSequence(InternalSetSugar.SET_CREATOR, InternalSetSugar.SET_INJECTOR,
                InternalSetSugar.SET_TRIMMER, (GenericReader<Object>) g[0]);
    }

    @NoSuperJava
    static <E> void writeContent(
        SetImpl<?, E> set, ValueWriter w, GenericWriter<?>[] genericWriters) throws IOException
    {
        InternalIterableCollection.$write(set, w);
        // Size goes ahead of the elements, and elements use genericWriters[0], matching g[0] on
        // read.
        w.writeSequence(set.size(), set.iterator(), (GenericWriter<E>) genericWriters[0]);
    }

    @Override
    public final int _size()
    {
        return elements.size();
    }

    @Override
    public final boolean _contains(E element)
    {
        return elements.contains(element);
    }

    @Override
    public final ObjectIterator<E> _iterator()
    {
        // Sized from the current count; provideNext takes the next element from the backing set's
        // iterator, so order follows that set.
        return new _AbstractIterator(elements.size())
        {
            private final Iterator<E> setIterator = elements.iterator();

            @Override
            protected E provideNext(int nextIndexToBeReturned)
            {
                return setIterator.next();
            }
        };
    }

    @Override
    public final void _inject(E element)
    {
        // add returns false for an equal element already held; the set stays unchanged and a
        // duplicate exception follows.
        if (!elements.add(element))
        {
            throw InternalSetSugar.newDuplicateElementException(element);
        }
    }

    /**
     * Stops at the first duplicate, keeping earlier additions: {a} plus [b, a, c] adds b, then
     * throws on a, leaving {a, b}.
     */
    final void addAllElements(ObjectIterable<? extends E> elements)
    {
        for (E element : elements)
        {
            if (!this.elements.add(element))
            {
                throw InternalSetSugar.newDuplicateElementException(element);
            }
        }
    }

    @Override
    public final void _extract(E element)
    {
        if (!elements.remove(element))
        {
            throw InternalSetSugar.newNoSuchElementException(element);
        }
    }

    @Override
    public final void _clear()
    {
        elements.clear();
    }

    @Override
    public final boolean _present(E element)
    {
        // True only when newly added; an existing element causes no exception.
        return elements.add(element);
    }

    @Override
    public final boolean _absent(@NotNull E element)
    {
        return elements.remove(element);
    }

    @Override
    public final void o_initTransientContent()
    {
        ObjectbaseTrojan.initTransientSetContentForObjectbase(this);
    }

    @Override
    public final Object _getFieldValue(int fieldId)
    {
        // _fieldCount reports zero fields, so any id is rejected here and in _setFieldValue.
        throw new IllegalStateException("not meant to be called");
    }

    @Override
    public final void _setFieldValue(int fieldId, Object value)
    {
        throw new IllegalStateException("not meant to be called");
    }

    @Override
    public final int _fieldCount()
    {
        return 0;
    }

    final Set<E> getElements()
    {
        return elements;
    }

    /**
     * Removes in order and throws at the first missing element, keeping the removals already made.
     */
    final void removeAllElements(ObjectIterable<? extends E> elements)
    {
        for (E element : elements)
        {
            if (!this.elements.remove(element))
            {
                throw InternalSetSugar.newNoSuchElementException(element);
            }
        }
    }

    @Override
    public final boolean _presentAll(ObjectIterable<? extends E> elements)
    {
        boolean changed = false;

        for (E element : elements)
        {
            // The non-short-circuit |= still adds every later element: {a} with [a, b] gives
            // false, then true, result true.
            changed |= this.elements.add(element);
        }
        return changed;
    }

    @Override
    public final void _absentAll(ObjectIterable<? extends E> elements)
    {
        for (E element : elements)
        {
            // Results are ignored, so missing elements are skipped silently.
            this.elements.remove(element);
        }
    }

    final void requireAbsent(@NotNull E element)
    {
        // Only checks membership, through contains, and changes nothing.
        if (this.contains(element))
        {
            throw InternalSetSugar.newDuplicateElementException(element);
        }
    }

    final void requirePresent(@NotNull E element)
    {
        if (!this.contains(element))
        {
            // Builds its own NoSuchElementException rather than the helper used by _extract.
            throw new NoSuchElementException("element " + element + " was not in set");
        }
    }

}
