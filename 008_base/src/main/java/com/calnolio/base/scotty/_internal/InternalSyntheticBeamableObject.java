/*
 * Builds beamable objects whose definition is assembled from fields declared at runtime rather
 * than read from a class. A subclass builder passes a factory to InternalBuilder, then calls
 * field() once per field and build() last. build() hands the final BeamInfo to the factory, whose
 * constructor picks a particle or object definition from the info's kind. For object kinds,
 * build() also installs a write hook that runs the collected value writers in declaration order, a
 * read hook that always throws, and the field list.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.WList;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.BeamableObjectDef;
import com.calnolio.base.scotty.underthehood.BeamableParticleDef;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

public abstract class InternalSyntheticBeamableObject<T extends BeamableObject> extends BeamableObject {
    final InternalBeamableDef<T> def;

    public abstract static class InternalBuilder<T extends BeamableObject> {
        private final WList<h> fields = WList.of();
        private final WList<IoConsumer<ValueWriter>> valueWriters = WList.of();
        private final Function<BeamInfo<T>, ? extends InternalSyntheticBeamableObject<T>> factory;
        private BeamInfo<T> beamInfo;

        protected InternalBuilder(BeamInfo<T> wBeamInfo, Function<BeamInfo<T>, ? extends InternalSyntheticBeamableObject<T>> wFactory) {
            // Rebuilds the info from clazz, vendorId and classId alone, using ofParticle for
            // particle kinds and of otherwise.
            this.beamInfo = wBeamInfo.kind == InternalBeamInfo.Kind.PARTICLE
                    ? BeamInfo.ofParticle(wBeamInfo.clazz, wBeamInfo.vendorId, wBeamInfo.classId)
                    : BeamInfo.of(wBeamInfo.clazz, wBeamInfo.vendorId, wBeamInfo.classId);
            this.factory = wFactory;
        }

        public InternalBuilder<T> field(int wSince, String wName, Type wType, IoConsumer<ValueWriter> wWriter) {
            try {
                // Only fields with a since above zero extend the info through added(); the handler
                // given to added() throws if it is ever called.
                if (wSince > 0) {
                    this.beamInfo = beamInfo.added(wName, access -> {
                        throw new IllegalStateException("legacy not supported");
                    }).build();
                }
            } catch (IllegalStateException e) {
                throw passThrough(e);
            }

            // Both lists grow together, so the field at index i pairs with the writer at index i,
            // and the call order of field() sets the write order.
            fields.inject(new h(wSince, wName, wType));

            valueWriters.inject(wWriter);

            return this;
        }

        public InternalSyntheticBeamableObject<T> build() {
            // The factory sees beamInfo as it stands now, so every field() call must come before
            // build().
            InternalSyntheticBeamableObject<T> object = factory.apply(beamInfo);

            boolean notParticle = beamInfo.kind != InternalBeamInfo.Kind.PARTICLE;
            if (notParticle) {


                // The cast holds because the constructor creates a BeamableObjectDef for every
                // kind other than PARTICLE.
                BeamableObjectDef<T> def = (BeamableObjectDef<T>) object.def;

                def.writeTyped((target, writer, writers) -> {
                    // Each writer gets the same ValueWriter; target and writers are not used.
                    for (IoConsumer<ValueWriter> consumer : valueWriters) {
                        consumer.accept(writer);
                    }
                });

                def.readTyped((reader, readers) -> {
                    throw new IllegalStateException("generic read not supported");
                });

                fields.forEach(field -> def.field(field.since(), field.fieldName(), field.type()));
            }
            // Runs for particle and object kinds alike.
            object.def.a(true);

            return object;
        }

        /**
         * Returns the exception unchanged, so field() rethrows the original IllegalStateException.
         */
        private static IllegalStateException passThrough(IllegalStateException e) {
            return e;
        }
    }

    protected InternalSyntheticBeamableObject(BeamInfo<T> beamInfo) {
        this.def = beamInfo.kind == InternalBeamInfo.Kind.PARTICLE
                ? new BeamableParticleDef<>(beamInfo, true, beamInfo.clazz.getSimpleName())
                : new BeamableObjectDef<>(beamInfo, true, beamInfo.clazz.getSimpleName());
    }
}
