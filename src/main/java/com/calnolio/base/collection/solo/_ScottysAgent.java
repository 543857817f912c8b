/*
 * Registers the serialization definitions for the solo value types of group 779 with the beaming
 * framework. getManagedBeamIds lists the ids this agent answers for. load turns one such id back
 * into a definition by splitting it and switching on its second part, chaining register,
 * superClass, field and read or readTyped. Each definition declares one field, value or newValue,
 * plus a reader callback. Writable types, IObject and the change-event replications are rebuilt by
 * their Impl constructors. IBoolean, IInt, ILong, IDouble and IOptional go through the private
 * static helpers at the bottom, which build through a factory and register the result with the
 * reader.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.solo._internal.AbstractISolo;
import com.calnolio.base.collection.solo._internal.AbstractWSolo;
import com.calnolio.base.collection.solo._internal.BooleanChangeEventReplicationImpl;
import com.calnolio.base.collection.solo._internal.DoubleChangeEventReplicationImpl;
import com.calnolio.base.collection.solo._internal.IObjectImpl;
import com.calnolio.base.collection.solo._internal.IntChangeEventReplicationImpl;
import com.calnolio.base.collection.solo._internal.LongChangeEventReplicationImpl;
import com.calnolio.base.collection.solo._internal.ObjectChangeEventReplicationImpl;
import com.calnolio.base.collection.solo._internal.OptionalChangeEventReplicationImpl;
import com.calnolio.base.collection.solo._internal.WBooleanImpl;
import com.calnolio.base.collection.solo._internal.WDoubleImpl;
import com.calnolio.base.collection.solo._internal.WIntImpl;
import com.calnolio.base.collection.solo._internal.WLongImpl;
import com.calnolio.base.collection.solo._internal.WObjectImpl;
import com.calnolio.base.collection.solo._internal.WOptionalImpl;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state: the fixed id list and the switch in load are all there is, so the two must be
 * kept in step when a type is added.
 */
public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long @NotNull [] getManagedBeamIds() {
        return new long[] {
                ScottysAgent.beamId(779, 40),
                ScottysAgent.beamId(779, 41),
                ScottysAgent.beamId(779, 42),
                ScottysAgent.beamId(779, 43),
                ScottysAgent.beamId(779, 44),
                ScottysAgent.beamId(779, 45),
                ScottysAgent.beamId(779, 46),
                ScottysAgent.beamId(779, 47),
                ScottysAgent.beamId(779, 48),
                ScottysAgent.beamId(779, 49),
                ScottysAgent.beamId(779, 50),
                ScottysAgent.beamId(779, 51),
                ScottysAgent.beamId(779, 64),
                ScottysAgent.beamId(779, 65),
                ScottysAgent.beamId(779, 66),
                ScottysAgent.beamId(779, 67),
                ScottysAgent.beamId(779, 68),
                ScottysAgent.beamId(779, 69),
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        // The first part is compared with the same 779 that getManagedBeamIds passes first to
        // beamId; only then is the second part switched on.
        final var beamIdPair = ScottysAgent.splitBeamId(beamId);
        final var group = beamIdPair[0];
        final var index = beamIdPair[1];
        // Stays null for another group or for an index without a case, for example group 779 with
        // index 52, and that null is what load returns.
        BeamableDef<?> beamable = null;
        if (group == 779) {
            switch (index) {
                case 40: {
                    // Immutable boolean: a subtype of AbstractISolo with one BOOLEAN field at
                    // position 0 named value, read back through readBooleanValue rather than a
                    // constructor.
                    beamable = ScottysAgent.register(IBoolean.BEAM_INFO, "IBoolean")
                            .superClass(AbstractISolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.BOOLEAN)
                            .read(_ScottysAgent::readBooleanValue)
                    ;
                    break;
                }
                case 41: {
                    // Writable counterpart of case 40: same field layout, but rooted at
                    // AbstractWSolo and rebuilt by the WBooleanImpl constructor, which is handed
                    // the reader.
                    beamable = ScottysAgent.register(WBoolean.BEAM_INFO, "WBoolean")
                            .superClass(AbstractWSolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.BOOLEAN)
                            .read(WBooleanImpl::new)
                    ;
                    break;
                }
                case 42: {
                    beamable = ScottysAgent.register(IInt.BEAM_INFO, "IInt")
                            .superClass(AbstractISolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.INT)
                            .read(_ScottysAgent::readIntValue)
                    ;
                    break;
                }
                case 43: {
                    beamable = ScottysAgent.register(WInt.BEAM_INFO, "WInt")
                            .superClass(AbstractWSolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.INT)
                            .read(WIntImpl::new)
                    ;
                    break;
                }
                case 44: {
                    beamable = ScottysAgent.register(ILong.BEAM_INFO, "ILong")
                            .superClass(AbstractISolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.LONG)
                            .read(_ScottysAgent::readLongValue)
                    ;
                    break;
                }
                case 45: {
                    beamable = ScottysAgent.register(WLong.BEAM_INFO, "WLong")
                            .superClass(AbstractWSolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.LONG)
                            .read(WLongImpl::new)
                    ;
                    break;
                }
                case 46: {
                    beamable = ScottysAgent.register(IDouble.BEAM_INFO, "IDouble")
                            .superClass(AbstractISolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.DOUBLE)
                            .read(_ScottysAgent::readDoubleValue)
                    ;
                    break;
                }
                case 47: {
                    beamable = ScottysAgent.register(WDouble.BEAM_INFO, "WDouble")
                            .superClass(AbstractWSolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.DOUBLE)
                            .read(WDoubleImpl::new)
                    ;
                    break;
                }
                case 48: {
                    // The field type is the generic Types.E, so this case and the other Object and
                    // Optional cases use readTyped, whose callback also gets the generic readers,
                    // as the second parameter of readOptionalValue shows.
                    beamable = ScottysAgent.register(IObject.BEAM_INFO, "IObject")
                            .superClass(AbstractISolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.E)
                            .readTyped(IObjectImpl::new)
                    ;
                    break;
                }
                case 49: {
                    beamable = ScottysAgent.register(WObject.BEAM_INFO, "WObject")
                            .superClass(AbstractWSolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.E)
                            .readTyped(WObjectImpl::new)
                    ;
                    break;
                }
                case 50: {
                    // Wrapping E in Types.nullable lets an absent value be stored;
                    // readOptionalValue reads it back with readNullable.
                    beamable = ScottysAgent.register(IOptional.BEAM_INFO, "IOptional")
                            .superClass(AbstractISolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.nullable(Types.E))
                            .readTyped(_ScottysAgent::readOptionalValue)
                    ;
                    break;
                }
                case 51: {
                    beamable = ScottysAgent.register(WOptional.BEAM_INFO, "WOptional")
                            .superClass(AbstractWSolo.BEAM_INFO.beamId())
                            .field(0, "value", Types.nullable(Types.E))
                            .readTyped(WOptionalImpl::new)
                    ;
                    break;
                }
                case 64: {
                    // Every replication has AbstractChangeEventReplicationImpl as supertype and
                    // one field, newValue, typed like the matching solo: BOOLEAN here, and INT,
                    // LONG and DOUBLE in the next three cases.
                    beamable = ScottysAgent.register(BooleanChangeEventReplication.BEAM_INFO, "BooleanChangeEventReplication")
                            .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
                            .field(0, "newValue", Types.BOOLEAN)
                            .read(BooleanChangeEventReplicationImpl::new)
                    ;
                    break;
                }
                case 65: {
                    beamable = ScottysAgent.register(IntChangeEventReplication.BEAM_INFO, "IntChangeEventReplication")
                            .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
                            .field(0, "newValue", Types.INT)
                            .read(IntChangeEventReplicationImpl::new)
                    ;
                    break;
                }
                case 66: {
                    beamable = ScottysAgent.register(LongChangeEventReplication.BEAM_INFO, "LongChangeEventReplication")
                            .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
                            .field(0, "newValue", Types.LONG)
                            .read(LongChangeEventReplicationImpl::new)
                    ;
                    break;
                }
                case 67: {
                    beamable = ScottysAgent.register(DoubleChangeEventReplication.BEAM_INFO, "DoubleChangeEventReplication")
                            .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
                            .field(0, "newValue", Types.DOUBLE)
                            .read(DoubleChangeEventReplicationImpl::new)
                    ;
                    break;
                }
                case 68: {
                    // Unlike the primitive replications, the object and optional replications
                    // declare newValue with the IByteList type instead of Types.E, yet still
                    // register through readTyped.
                    beamable = ScottysAgent.register(ObjectChangeEventReplication.BEAM_INFO, "ObjectChangeEventReplication")
                            .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
                            .field(0, "newValue", IByteList.BEAM_INFO.type)
                            .readTyped(ObjectChangeEventReplicationImpl::new)
                    ;
                    break;
                }
                case 69: {
                    beamable = ScottysAgent.register(OptionalChangeEventReplication.BEAM_INFO, "OptionalChangeEventReplication")
                            .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
                            .field(0, "newValue", IByteList.BEAM_INFO.type)
                            .readTyped(OptionalChangeEventReplicationImpl::new)
                    ;
                    break;
                }
            }
        }
        return beamable;
    }

    /**
     * W types are built by constructors that receive the reader, but this instance comes from
     * IBoolean.of, which never sees the reader. So the helper registers it itself before
     * returning. readIntValue, readLongValue and readDoubleValue follow the same three steps:
     * read, build, register.
     */
    private static @NotNull IBoolean readBooleanValue(BeamableObjectReader reader) throws IOException {
        // The name passed to position is the same value declared as field 0 in load.
        final IBoolean value = IBoolean.of(reader.position("value").readBoolean());
        reader.register(value);
        return value;
    }

    private static @NotNull IInt readIntValue(BeamableObjectReader reader) throws IOException {
        final IInt value = IInt.of(reader.position("value").readInt());
        reader.register(value);
        return value;
    }

    private static @NotNull ILong readLongValue(BeamableObjectReader reader) throws IOException {
        final ILong value = ILong.of(reader.position("value").readLong());
        reader.register(value);
        return value;
    }

    private static @NotNull IDouble readDoubleValue(BeamableObjectReader reader) throws IOException {
        final IDouble value = IDouble.of(reader.position("value").readDouble());
        reader.register(value);
        return value;
    }

    /**
     * Only the first generic reader is consulted: readNullable uses it to decode the element or
     * yield null. The IOptional built from that is registered like the primitive helpers' results.
     */
    private static <E> @NotNull IOptional<E> readOptionalValue(BeamableObjectReader reader, GenericReader[] genericReaders) throws IOException {
        final IOptional value = IOptional.of(reader.position("value").readNullable(genericReaders[0]));
        reader.register(value);
        return value;
    }
}
