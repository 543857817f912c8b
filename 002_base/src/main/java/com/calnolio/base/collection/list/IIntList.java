/*
 * Immutable, beamable list of primitive ints, with static factories that choose how to build one
 * from the given input. The no-argument factory returns a shared empty instance, fixed values go
 * through IntListTrojan, and boxed iterables are copied through an IIntListBuilder.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list._internal._int.EmptyIIntList;
import com.calnolio.base.collection.list._internal._int.IntListTrojan;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.function.IntUnaryOperator;

/**
 * A "primitive" version of {@code IList<Integer>}.
 *
 * @see IBooleanList
 */
public interface IIntList extends

        RIntList,
        DeeplyImmutableBeamable,
        ICollection
{
    // region.beam-info

    BeamInfo<IIntList> BEAM_INFO = EmptyIIntList.BEAM_INFO_I_INT_LIST;

    // endregion

    static IIntList of() {
        return EmptyIIntList.INSTANCE;
    }

    static IIntList of(int i0) {
        return IntListTrojan.createIIntList(i0);
    }

    static IIntList of(int... i0N) {
        // The varargs array is cloned, so later changes to the caller's array are not seen by the
        // list.
        return IntListTrojan.createIIntList(i0N.clone());
    }

    static IIntList of(IntIterable iterable) {
        // An argument that is already an IIntList is returned as is, with no copy. Any other int
        // iterable is copied through toArray.
        return (iterable instanceof IIntList) ?
                (IIntList) iterable :
                IntListTrojan.createIIntList(iterable.toArray());
    }

    static IIntList of(ObjectIterable<Integer> iterable) {

        IIntListBuilder b;

        // Sized input gets a builder of exactly that size, filled by index. Unsized input is
        // appended one element at a time.
        if (iterable.isSized()) {

            b = IIntListBuilder.ofSize(iterable.size());

            iterable.forEachWithIndex(b::replaceAt);
        } else {

            b = IIntListBuilder.of();

            iterable.forEach(b::inject);
        }

        return b.build();
    }

    /**
     * Narrows the inherited return type so that mapping an IIntList yields an IIntList.
     */
    @Override
    IIntList mapList(IntUnaryOperator operation);
}
