/*
 * Builds beamables whose definition is assembled at run time, field by field. InternalBuilder
 * collects field defs and value writers in call order. build then hands the final BeamInfo to a
 * factory and, for object kinds, installs a writer that runs those writers in order. Reading
 * always throws, and every built def is marked nullable.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.WList;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.BeamableObjectDef;
import com.calnolio.base.scotty.underthehood.BeamableParticleDef;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

// beamable whose def is assembled field by field through InternalBuilder; only writing is supported
public abstract class InternalSyntheticBeamableValue<T extends BeamableObject>
        extends BeamableObject
{
    public static abstract class InternalBuilder<T extends BeamableObject>
    {
        private BeamInfo<T> info;
        private final Function<BeamInfo<T>, ? extends InternalSyntheticBeamableValue<T>> factory;

        protected InternalBuilder(
                BeamInfo<T> descriptor,
                Function<BeamInfo<T>, ? extends InternalSyntheticBeamableValue<T>> factory)
        {
            // Rebuilds a BeamInfo of the same kind and ids from the descriptor; added fields are
            // recorded on this copy.
            info = descriptor.kind == InternalBeamInfo.Kind.PARTICLE ?
                    BeamInfo.ofParticle(descriptor.clazz, descriptor.vendorId, descriptor.classId) :
                    BeamInfo.of(descriptor.clazz, descriptor.vendorId, descriptor.classId);
            this.factory = factory;
        }

        private final WList<FieldDef> fieldDefs = WList.of();
        private final WList<IoConsumer<ValueWriter>> writers = WList.of();

        public InternalBuilder<T> field(int since, String name, Type type, IoConsumer<ValueWriter> writer)
        {
            // A field with since above 0 is registered as added, with a supplier that throws, so
            // supplying a legacy value for it fails at run time.
            if (since > 0)
                info = info.added(name, access -> { throw new IllegalStateException("legacy not supported"); }).build();
            // fieldDefs and writers grow in parallel, and the writers' order becomes the write
            // order.
            fieldDefs.inject(new FieldDef(since, name, type));
            writers.inject(writer);
            return this;
        }

        public InternalSyntheticBeamableValue<T> build()
        {
            // The factory receives the info with all added fields, so build must come after the
            // last field call.
            InternalSyntheticBeamableValue<T> v = factory.apply(info);

            // Particle kinds get no writer, reader or fields here; they are only made nullable.
            if (info.kind != InternalBeamInfo.Kind.PARTICLE) {
                BeamableObjectDef<T> def = (BeamableObjectDef<T>) v.def;
                // The write lambda ignores the object and the beamables and runs each collected
                // writer in turn.
                def.writeTyped((object, writer, beamables) -> {
                    for (IoConsumer<ValueWriter> w : writers)
                        w.accept(writer);
                });
                def.readTyped((reader, readers) -> {
                    throw new IllegalStateException("generic read not supported");
                });
                fieldDefs.forEach(fd -> def.field(fd.since(), fd.fieldName(), fd.type()));
            }
            v.def.setNullable(true);
            return v;
        }
    }

    private final InternalBeamableDef<T> def;

    final BeamableDef<T> beamableDef() { return (BeamableDef<T>) def; }

    protected InternalSyntheticBeamableValue(BeamInfo<T> info)
    {
        def = info.kind == InternalBeamInfo.Kind.PARTICLE ?
                new BeamableParticleDef<>(info, true, info.clazz.getSimpleName()) :
                new BeamableObjectDef<>(info, true, info.clazz.getSimpleName());
    }
}
