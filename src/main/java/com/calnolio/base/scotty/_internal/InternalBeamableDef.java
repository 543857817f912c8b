/*
 * Defines how instances of one beamable class are beamed. A subclass constructor registers
 * declared fields, transient fields and handlers through the protected setters;
 * setInitialized(true) then builds the field lists and the full field chain. The chain first
 * copies the parent's chain, taking the parent from BeamRegistry by super class id or the
 * field-less ROOT, and then appends the declared fields, so the field counts include inherited
 * fields. For enum classes the constructor itself installs one string field and handlers that beam
 * the constant's name. writeFields and readObject hand off to the registered handlers.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.BeamableObjectDef;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleDef;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How Scotty beams the instances of one beamable class: its fields (inherited ones first) and its read and write handlers.
 */
public abstract class InternalBeamableDef<T extends Beamable> {

    /**
     * parent of the defs without a super class: no fields
     */
    private static final InternalBeamableDef<Beamable> ROOT =
            new InternalBeamableDef<>(BeamInfo.ofInterface(Beamable.class), true, "Beamable") {};

    final BeamInfo<T> beamInfo;
    final BeamId typeId;
    /**
     * Written to the tunnel as the class name; CounterImpl also uses it as the key for class
     * insight.
     */
    private final String name;

    /**
     * beamed fields including the inherited ones, linked in tunnel order
     */
    @Nullable FieldNode firstField;
    /**
     * Inherited plus declared fields; stays zero until setInitialized.
     */
    int fieldCount;
    /**
     * Inherited plus declared transient fields; stays zero until setInitialized.
     */
    int transientFieldCount;
    /**
     * whether some fields were added later (since > 0), so a tunnel may lack them
     */
    boolean flagged;
    /**
     * Copied from flagged at initialization, so it is true when any field in the chain, inherited
     * or declared, has a non-zero since.
     */
    boolean fieldNamesRequired;
    boolean fieldNamesRequested;

    protected BeamableParticleDef.BeamableParticleReadHandler<T> beamableParticleReadHandler;
    protected BeamableParticleDef.BeamableParticleWriteHandler<T> beamableParticleWriteHandler;
    /**
     * Stays null unless set or the class is an enum; readObject then throws.
     */
    private BeamableObjectDef.TypedBeamableObjectReadHandler<T> readHandler;
    /**
     * When null, writeFields writes nothing.
     */
    private BeamableObjectDef.TypedBeamableObjectWriteHandler<T> writeHandler;

    /**
     * When null, setInitialized uses ROOT as the parent.
     */
    private @Nullable BeamId superClassId;
    private InternalBeamableDef<?> parent;
    /**
     * Collects addField calls until setInitialized builds declaredFields from it.
     */
    private final IListBuilder<MessageFieldDef> declaredBuilder = IListBuilder.of();
    private final IListBuilder<MessageFieldDef> transientBuilder = IListBuilder.of();
    /**
     * Null until setInitialized; a non-null value also tells setInitialized that it has already
     * run.
     */
    private IList<MessageFieldDef> declaredFields;
    private IList<MessageFieldDef> transientFields;

    @SuppressWarnings("unchecked")
    protected InternalBeamableDef(@NotNull BeamInfo<T> beamInfo, boolean isAbstract, @NotNull String name) {
        this.beamInfo = beamInfo;
        this.typeId = beamInfo.beamId();
        this.name = name;
        if (beamInfo.kind == InternalBeamInfo.Kind.ENUM) {
            // an enum is beamed by the name of its constant, renamed constants are read by their old name too
            addField(0, "value", Types.STRING);
            // Writes only the constant's name, which the reader below reads back from the field
            // "value".
            writeHandler = (e, writer, refs) -> writer.writeString(((Enum<?>) e).name());
            readHandler = (reader, refs) -> {
                String constant = reader.position("value").readString();
                // Maps a constant name found in the tunnel to its current source name. When no
                // mapping exists, the tunnel name is used as it is.
                String renamed = beamInfo.renamedMessageToSource().getOrNull(constant);
                // Enum.valueOf throws IllegalArgumentException for a name that is neither a
                // current constant nor mapped from an old one.
                T result = (T) Enum.valueOf((Class) beamInfo.clazz, renamed == null ? constant : renamed);
                reader.register(result);
                return result;
            };
        }
    }

    /**
     * The class name written to the tunnel.
     */
    final String className() {
        return name;
    }

    final InternalBeamableDef<?> parentDef() {
        return parent;
    }

    final IList<MessageFieldDef> declaredFields() {
        return declaredFields;
    }

    final IList<MessageFieldDef> transientFields() {
        return transientFields;
    }

    /**
     * Ends the definition: links the super class def and builds the field chain.
     */
    final void setInitialized(boolean initialized) {
        // Ignores false and any call after the first successful one, so the chain is built only
        // once.
        if (!initialized || declaredFields != null) {
            return;
        }
        // Reads the parent's chain and counts at this moment, so the parent def has to be
        // initialized first for inherited fields to appear.
        parent = superClassId == null ? ROOT : BeamRegistry.defById(superClassId.vendorId, superClassId.classId);
        declaredFields = declaredBuilder.build();
        transientFields = transientBuilder.build();
        // For example, a parent with 2 fields and 3 declared fields gives fieldCount 5, chained as
        // the parent's 2 followed by the 3 declared ones.
        fieldCount = parent.fieldCount + declaredFields.size();
        transientFieldCount = parent.transientFieldCount + transientFields.size();
        FieldNode last = null;
        // Creates new nodes for the parent's fields instead of sharing the parent's nodes, so
        // appending declared fields never changes the parent's chain.
        for (FieldNode node = parent.firstField; node != null; node = node.next) {
            last = append(last, node.field);
        }
        for (int i = 0; i < declaredFields.size(); i++) {
            last = append(last, declaredFields.get(i));
        }
        fieldNamesRequired = flagged;
    }

    /**
     * Links a new node after last, or makes it the head when last is null. It returns the node so
     * the caller can use it as the next tail.
     */
    private FieldNode append(@Nullable FieldNode last, MessageFieldDef field) {
        FieldNode node = new FieldNode(field);
        if (last == null) {
            firstField = node;
        } else {
            last.setNext(node);
        }
        // Once any field has a non-zero since, |= keeps flagged true.
        flagged |= field.since != 0;
        return node;
    }

    protected final void setSuperClassBeamID(@NotNull BeamId superClass) {
        superClassId = superClass;
    }

    protected final void addField(int since, String fieldName, Type type) {
        // Looks up the name the field has in the tunnel. With no rename, the source name is used.
        String inMessage = ((InternalBeamInfo<T>) beamInfo).renamedFieldsToSource().getOrNull(fieldName);
        if (inMessage == null) {
            inMessage = fieldName;
        }
        declaredBuilder.inject(new MessageFieldDef(since, fieldName, inMessage, type,
                since == 0 ? null : beamInfo.addedFieldNameInTunnelToDefaultValue().getOrNull(inMessage)));
    }

    protected final void addTransientField(String fieldName) {
        // Transient fields keep their source name, since 0 and type ANY, and never get a default.
        transientBuilder.inject(new MessageFieldDef(0, fieldName, fieldName, Types.ANY, null));
    }

    protected final void setBeamableObjectReadHandler(BeamableObjectDef.TypedBeamableObjectReadHandler<T> handler) {
        readHandler = handler;
    }

    protected final void setBeamableObjectWriteHandler(BeamableObjectDef.TypedBeamableObjectWriteHandler<T> handler) {
        writeHandler = handler;
    }

    protected final void setBeamableParticleReadHandler(BeamableParticleDef.BeamableParticleReadHandler<T> handler) {
        beamableParticleReadHandler = handler;
    }

    protected final void setBeamableParticleWriteHandler(BeamableParticleDef.BeamableParticleWriteHandler<T> handler) {
        beamableParticleWriteHandler = handler;
    }

    /**
     * Writes the fields of the target through the write handler.
     */
    @SuppressWarnings("unchecked")
    final <B extends Beamable> void writeFields(ValueWriter writer, B target, GenericWriter<?>[] writers) throws IOException {
        if (writeHandler != null) {
            writeHandler.write((T) target, writer, writers);
        }
    }

    /**
     * Creates an instance through the read handler.
     */
    final @NotNull T readObject(BeamableObjectReader reader, GenericReader<?>[] readers) throws IOException {
        if (readHandler == null) {
            // The message names the def through toString, as the class name, a colon and the
            // typeId.
            throw new IOException("no read handler for " + this);
        }
        return readHandler.read(reader, readers);
    }

    @Override
    public String toString() {
        return name + ":" + typeId;
    }
}
