/*
 * Builds the serialization definitions for the list types of module 779 and hands them to the
 * ScottysAgent framework. getManagedBeamIds lists the beam ids this agent answers for, and load
 * turns one of those ids back into a definition. Each definition is built by chaining calls on
 * ScottysAgent.register: a superclass id, named typed fields, a reader, and for some types a
 * writer. The private read helpers rebuild the I-prefixed lists from their single "value" field
 * and register each result with the reader before returning it.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list._internal._boolean.AbstractRBooleanList;
import com.calnolio.base.collection.list._internal._boolean.BooleanListTrojan;
import com.calnolio.base.collection.list._internal._boolean.WBooleanListImpl;
import com.calnolio.base.collection.list._internal._byte.AbstractIByteList;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.collection.list._internal._byte.WByteListImpl;
import com.calnolio.base.collection.list._internal._double.AbstractRDoubleList;
import com.calnolio.base.collection.list._internal._double.DoubleListTrojan;
import com.calnolio.base.collection.list._internal._double.WDoubleListImpl;
import com.calnolio.base.collection.list._internal._int.AbstractRIntList;
import com.calnolio.base.collection.list._internal._int.IntListTrojan;
import com.calnolio.base.collection.list._internal._int.WIntListImpl;
import com.calnolio.base.collection.list._internal._long.AbstractRLongList;
import com.calnolio.base.collection.list._internal._long.LongListTrojan;
import com.calnolio.base.collection.list._internal._long.WLongListImpl;
import com.calnolio.base.collection.list._internal._object.AbstractRList;
import com.calnolio.base.collection.list._internal._object.InternalList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.collection.list._internal._object.ListChangeEventReplicationImpl;
import com.calnolio.base.collection.list._internal._object.ListTrojan;
import com.calnolio.base.collection.list._internal._object.WListImpl;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state, so getManagedBeamIds and load may be called in any order and any number of
 * times.
 */
public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long @NotNull [] getManagedBeamIds() {
        // Returns 17 ids, all in module 779, and each one has a matching case in load; an id added
        // here without a case would make load return null for it.
        return new long[]{ScottysAgent.beamId(779, 30),ScottysAgent.beamId(779, 31),ScottysAgent.beamId(779, 32),ScottysAgent.beamId(779, 33),ScottysAgent.beamId(779, 34),ScottysAgent.beamId(779, 35),ScottysAgent.beamId(779, 36),ScottysAgent.beamId(779, 37),ScottysAgent.beamId(779, 38),ScottysAgent.beamId(779, 39),ScottysAgent.beamId(779, 1),ScottysAgent.beamId(779, 2),ScottysAgent.beamId(779, 60),ScottysAgent.beamId(779, 3493),ScottysAgent.beamId(779, 4642),ScottysAgent.beamId(779, 4643),ScottysAgent.beamId(779, 4537)};
    }

    @Override
    @Nullable
    public BeamableDef<?> load(long internalBeamId) {
        // ids[0] is the module and ids[1] the class number, the reverse of beamId; for example
        // beamId(779, 34) splits to module 779 and class 34, which selects the IIntList case.
        int[] ids = ScottysAgent.splitBeamId(internalBeamId);
        int module = ids[0];
        int klass = ids[1];
        if (module == 779) {
            switch (klass) {
                // The element type is the generic E, so readList is given the GenericReader array
                // and reads elements with g[0].
                case 1: return ScottysAgent.register(IList.BEAM_INFO, "IList")
                    .superClass(AbstractRList.BEAM_INFO.beamId())
                    .field(0, "value", Types.generified(Types.SEQUENCE, Types.E))
                    .readTyped(_ScottysAgent::readList);
                // Unlike the primitive W lists, WList names InternalList as its superclass and is
                // read with readTyped, because its elements need a generic reader.
                case 2: return ScottysAgent.register(WList.BEAM_INFO, "WList")
                    .superClass(InternalList.BEAM_INFO.beamId())
                    .field(0, "value", Types.generified(Types.SEQUENCE, Types.E))
                    .readTyped(WListImpl::new);
                // The readTyped cases use helpers that take (reader, GenericReader[]), while the
                // read cases use helpers or constructors that take only the reader.
                case 30: return ScottysAgent.register(IBooleanList.BEAM_INFO, "IBooleanList")
                    .superClass(AbstractRBooleanList.BEAM_INFO.beamId())
                    .field(0, "value", Types.BOOLEAN_ARRAY)
                    .readTyped(_ScottysAgent::readBooleanList);
                // The W primitive lists name BeamableCollection as their superclass directly and
                // are built by their Impl constructors, with no helper or register call in this
                // class.
                case 31: return ScottysAgent.register(WBooleanList.BEAM_INFO, "WBooleanList")
                    .superClass(BeamableCollection.BEAM_INFO.beamId())
                    .field(0, "value", Types.BOOLEAN_ARRAY)
                    .read(WBooleanListImpl::new);
                case 32: return ScottysAgent.register(IByteList.BEAM_INFO, "IByteList")
                    .superClass(AbstractIByteList.BEAM_INFO.beamId())
                    .field(0, "value", Types.BYTE_ARRAY)
                    .readTyped(_ScottysAgent::readByteList);
                case 33: return ScottysAgent.register(WByteList.BEAM_INFO, "WByteList")
                    .superClass(BeamableCollection.BEAM_INFO.beamId())
                    .field(0, "value", Types.BYTE_ARRAY)
                    .read(WByteListImpl::new);
                case 34: return ScottysAgent.register(IIntList.BEAM_INFO, "IIntList")
                    .superClass(AbstractRIntList.BEAM_INFO.beamId())
                    .field(0, "value", Types.INT_ARRAY)
                    .readTyped(_ScottysAgent::readIntList);
                case 35: return ScottysAgent.register(WIntList.BEAM_INFO, "WIntList")
                    .superClass(BeamableCollection.BEAM_INFO.beamId())
                    .field(0, "value", Types.INT_ARRAY)
                    .read(WIntListImpl::new);
                // Read with read rather than readTyped, matching readLongList, which takes no
                // GenericReader array.
                case 36: return ScottysAgent.register(ILongList.BEAM_INFO, "ILongList")
                    .superClass(AbstractRLongList.BEAM_INFO.beamId())
                    .field(0, "value", Types.LONG_ARRAY)
                    .read(_ScottysAgent::readLongList);
                case 37: return ScottysAgent.register(WLongList.BEAM_INFO, "WLongList")
                    .superClass(BeamableCollection.BEAM_INFO.beamId())
                    .field(0, "value", Types.LONG_ARRAY)
                    .read(WLongListImpl::new);
                // Like case 36, uses read because readDoubleList takes only the reader.
                case 38: return ScottysAgent.register(IDoubleList.BEAM_INFO, "IDoubleList")
                    .superClass(AbstractRDoubleList.BEAM_INFO.beamId())
                    .field(0, "value", Types.DOUBLE_ARRAY)
                    .read(_ScottysAgent::readDoubleList);
                case 39: return ScottysAgent.register(WDoubleList.BEAM_INFO, "WDoubleList")
                    .superClass(BeamableCollection.BEAM_INFO.beamId())
                    .field(0, "value", Types.DOUBLE_ARRAY)
                    .read(WDoubleListImpl::new);
                // The type field points at the definition registered under class 3493, and ints,
                // newElements and update point at the IIntList and IByteList definitions of
                // classes 34 and 32.
                case 60: return ScottysAgent.register(ListChangeEventReplication.BEAM_INFO, "ListChangeEventReplication")
                    .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
                    .field(0, "type", ListChangeEvent.Type.BEAM_INFO.type)
                    .field(0, "ints", IIntList.BEAM_INFO.type)
                    .field(0, "newElements", IByteList.BEAM_INFO.type)
                    .field(0, "update", IByteList.BEAM_INFO.type)
                    .readTyped(ListChangeEventReplicationImpl::new);
                // Registers only the info and the name, with no superclass, fields, reader or
                // writer.
                case 3493: return ScottysAgent.register(ListChangeEvent.Type.BEAM_INFO, "ListChangeEvent.Type");
                // One of three types here that sets both a reader and a writer; its ranges field
                // refers to the IndexRanges definition of class 4643.
                case 4537: return ScottysAgent.register(ListSelection.BEAM_INFO, "ListSelection")
                    .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                    .field(0, "leadingIndex", Types.INT)
                    .field(0, "ranges", Types.ofObject(IndexRanges.BEAM_INFO))
                    .read(ListSelection::read).write(ListSelection::write);
                // Carries two ints, first and length, and is read through the IndexRange
                // constructor.
                case 4642: return ScottysAgent.register(IndexRange.BEAM_INFO, "IndexRange")
                    .field(0, "first", Types.INT)
                    .field(0, "length", Types.INT)
                    .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                    .read(IndexRange::new)
                    .write(IndexRange::writeRange);
                // The ranges field is an IList of IndexRange, so reading it relies on the
                // definitions of classes 1 and 4642.
                case 4643: return ScottysAgent.register(IndexRanges.BEAM_INFO, "IndexRanges")
                    .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                    .field(0, "ranges", Types.generified(IList.BEAM_INFO.type, com.calnolio.base.collection.list.IndexRange.BEAM_INFO.type))
                    .read(IndexRanges::readIndexRanges)
                    .write(IndexRanges::writeIndexRanges);
            }
        }
        // Reached for any other module and for any class number in module 779 that has no case
        // above.
        return null;
    }

    @NotNull
    private static IBooleanList readBooleanList(BeamableObjectReader _this, GenericReader[] g) throws IOException {
        // position("value") moves to the field named in the definition, and the array read there
        // is wrapped by the Trojan factory.
        IBooleanList result = BooleanListTrojan.createIBooleanList(_this.position("value").readBooleanArray());
        // The list is registered with the reader only after it is fully built from its array.
        _this.register(result);
        return result;
    }

    @NotNull
    private static IByteList readByteList(BeamableObjectReader _this, GenericReader[] g) throws IOException {
        IByteList result = ByteListTrojan.createIByteList(_this.position("value").readByteArray());
        _this.register(result);
        return result;
    }

    @NotNull
    private static IIntList readIntList(BeamableObjectReader _this, GenericReader[] g) throws IOException {
        // Follows the same steps as readBooleanList, with an int array.
        IIntList result = IntListTrojan.createIIntList(_this.position("value").readIntArray());
        _this.register(result);
        return result;
    }

    @NotNull
    private static ILongList readLongList(BeamableObjectReader _this) throws IOException {
        ILongList result = LongListTrojan.createILongList(_this.position("value").readLongArray());
        _this.register(result);
        return result;
    }

    @NotNull
    private static IDoubleList readDoubleList(BeamableObjectReader _this) throws IOException {
        // Reads the double array from "value" and wraps it the same way as the other primitive
        // helpers.
        IDoubleList result = DoubleListTrojan.createIDoubleList(_this.position("value").readDoubleArray());
        _this.register(result);
        return result;
    }

    @NotNull
    private static <E> IList<E> readList(BeamableObjectReader _this, GenericReader[] g) throws IOException {
        // readSequence gets the creator, injector and trimmer from InternalListSugar plus g[0],
        // the reader for E; g must hold at least one reader, which the generified field of case 1
        // supplies.
        IList<E> result = ListTrojan.createIList(
            _this.position("value").readSequence(
                InternalListSugar.LIST_CREATOR, InternalListSugar.LIST_INJECTOR, InternalListSugar.LIST_TRIMMER, g[0]));
        // Registers the list only after every element of the sequence has been read.
        _this.register(result);
        return result;
    }
}
