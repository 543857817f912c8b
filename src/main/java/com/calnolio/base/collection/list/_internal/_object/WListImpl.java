/*
 * Writable list that relies on InternalList for its state, revision and serialization, and adds
 * only its own type identity and WList-typed return values. Each constructor forwards its argument
 * unchanged to the matching superclass constructor, including the one that rebuilds a list from a
 * reader. apply and fireUpdatedAt run the inherited change logic and then return this, so calls
 * can be chained.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedList;

import java.io.IOException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WListImpl<@NotNull E>
    extends InternalList<WList<E>, E> implements WList<E> {

    public static final @NotNull BeamInfo<WListImpl> BEAM_INFO =
        BeamInfo.ofInternal(WListImpl.class, WList.BEAM_INFO, 779, 4694);

    public WListImpl() {

        super();
    }


    public WListImpl(final int size) {

        super(size);
    }


    public WListImpl(final E element) {

        super(element);
    }


    public WListImpl(final @NotNull ObjectIterable<? extends E> elements) {

        super(elements);
    }


    public WListImpl(final @NotNull ObjectIterator<? extends E> elements) {

        super(elements);
    }


    @SuppressWarnings("unchecked")
    public WListImpl(final BeamableObjectReader reader, final GenericReader<?>[] gr) throws IOException {

        super(reader, gr);
    }


    public static <@NotNull X> void $write(
        final WListImpl<X> m, final ValueWriter w, final GenericWriter<?>[] gw
    ) throws IOException {

        // Serialization is handed entirely to InternalList, so this type writes nothing of its own
        // beyond what the superclass writes.
        InternalList.$write(m, w, gw);
    }


    @Override
    public ObjectbasedList<WList<E>, E> _clone(final boolean deep) {

        // A deep clone copies every element via _iterator() into a new list and carries over the
        // current revision; a shallow clone is only a new empty list, and no revision is copied.
        if (deep) {
            final WListImpl<E> copy = new WListImpl<>(_iterator());
            copy._setRevision(_revision());
            return copy;
        } else {
            return new WListImpl<>();
        }
    }


    @Override
    public <@NotNull SOURCE> @NotNull WList<E> apply(
        final @NotNull ListChangeEvent<SOURCE> event,
        final @NotNull Function<SOURCE, E> converter,
        final @Nullable Function<Update<SOURCE>, Update<E>> updateConverter
    ) {

        // Passes the event and both converters to the inherited doApply; updateConverter may be
        // null, as its annotation allows.
        doApply(event, converter, updateConverter);
        return this;
    }


    @Override
    public @NotNull WList<E> fireUpdatedAt(final int index, final @NotNull Update<E> update) {

        doFireUpdatedAt(index, update);
        return this;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
