package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.list._internal._object.ListChangeEventImpl;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;

import org.jetbrains.annotations.NotNull;

/**
 * Event representing changes of elements in an {@link RList}.
 */
public interface ListChangeEvent<E> extends //
        ChangeEvent<RList<E>, ListChangeEventReplication<E>> {


    static <E> ListChangeEvent<E> ofInject(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision, //
            int index, //
            @NotNull IList<E> newElements //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.INJECT, //
                IIntList.of(index), IList.of(), newElements, null);
    }


    static <E> ListChangeEvent<E> ofReplace(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision, //
            int index, //
            @NotNull E oldElement, //
            @NotNull E newElement //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.REPLACE, //
                IIntList.of(index), IList.of(oldElement), IList.of(newElement), null);
    }


    static <E> ListChangeEvent<E> ofExtract(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision, //
            @NotNull IIntList indices, //
            @NotNull IList<E> oldElements //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.EXTRACT, //
                indices, oldElements, IList.of(), null);
    }


    static <E> ListChangeEvent<E> ofReset(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision, //
            @NotNull IList<E> oldElements, //
            @NotNull IList<E> newElements //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.RESET, //
                IIntList.of(), oldElements, newElements, null);
    }


    static <E> ListChangeEvent<E> ofClear(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision, //
            @NotNull IList<E> oldElements //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.CLEAR, //
                IIntList.of(), oldElements, IList.of(), null);
    }


    static <E> ListChangeEvent<E> ofMove(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision, //
            int fromIndex, //
            int toIndex, //
            int length //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.MOVE, //
                IIntList.of(fromIndex, toIndex, length), IList.of(), IList.of(), null);
    }


    static <E> ListChangeEvent<E> ofReverse(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.REVERSE, //
                IIntList.of(), IList.of(), IList.of(), null);
    }


    static <E> ListChangeEvent<E> ofOrder(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision, //
            IIntList order //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.ORDER, //
                order, IList.of(), IList.of(), null);
    }


    static <E> ListChangeEvent<E> ofUpdateElement(//
            @NotNull RList<E> source, //
            int previousRevision, //
            int nextRevision, //
            int index, //
            @NotNull Update<E> update //
    ) {
        return new ListChangeEventImpl<>(source, previousRevision, nextRevision, Type.UPDATE_ELEMENT, //
                IIntList.of(index), IList.of(), IList.of(), update);
    }


    enum Type implements BeamableEnum {

        RESET,
        INJECT,
        REPLACE,
        EXTRACT,
        CLEAR,
        MOVE,
        REVERSE,
        ORDER,
        UPDATE_ELEMENT;

        public static final BeamInfo<Type> BEAM_INFO = BeamInfo.ofEnum(Type.class, 779, 3493);

        @Override
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }
    }


    /**
     * Returns the specific type of this event. This can be used to decide which index and element methods
     * to use.
     */
    Type type();


    /**
     * Returns the old elements in the same order as the method input. Only used for the following event
     * types: {@link Type#EXTRACT}, {@link Type#REPLACE}, {@link Type#RESET}, {@link Type#CLEAR}.
     */
    IList<E> oldElements();


    /**
     * Returns the new elements in the same order as the method input. Only used for the following event
     * types: {@link Type#INJECT}, {@link Type#REPLACE}, {@link Type#RESET}.
     */
    IList<E> newElements();


    /**
     * Returns the indices of the extracted elements.
     * <p>
     * This method is for {@link Type#EXTRACT} only.
     */
    IIntList oldIndices();


    /**
     * Returns the affected index.
     * <p>
     * This method is used for {@link Type#INJECT}, {@link Type#REPLACE} and {@link Type#UPDATE_ELEMENT}.
     */
    int index();


    /**
     * Returns the old index of the moved elements.
     * <p>
     * This is used for {@link Type#MOVE} only.
     */
    int oldIndex();


    /**
     * Returns the new index of the moved elements.
     * <p>
     * This is used for {@link Type#MOVE} only.
     */
    int newIndex();


    /**
     * Returns the number of moved elements.
     * <p>
     * This is used for {@link Type#MOVE} only.
     */
    int length();


    /**
     * Returns the new indices contained in this event.
     */
    IIntList newIndices();


    /**
     * Returns the update applied to the element.
     * <p>
     * This is used for {@link Type#UPDATE_ELEMENT} only.
     */
    @NotNull
    Update<E> update();


    @Override
    @NotNull
    ListChangeEventReplication<E> replicate();
}
