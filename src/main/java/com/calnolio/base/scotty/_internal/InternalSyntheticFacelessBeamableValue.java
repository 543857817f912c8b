/*
 * Builds a faceless value type at runtime from a list of field descriptors and writer callbacks
 * instead of from a hand-written definition. The value's constructor creates a particle or object
 * definition, chosen by the kind in its BeamInfo. InternalBuilder collects fields through field()
 * and then hands everything to that definition in build(). For object kinds, writing runs every
 * registered callback in order and reading always throws. Particle kinds get no fields or writer.
 * Each definition is marked initialized only after build() has wired it.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.WList;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.BeamableObjectDef;
import com.calnolio.base.scotty.underthehood.BeamableParticleDef;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

public abstract class InternalSyntheticFacelessBeamableValue<T extends BeamableValue> extends FacelessBeamableValue {
    /**
     * Typed by the internal definition. getDef() casts it back to the public BeamableDef view.
     */
    private final InternalBeamableDef<T> def;

    public static abstract class InternalBuilder<T extends BeamableValue> {
        /**
         * Turns the final BeamInfo into the concrete value. Its constructor decides whether def is
         * a particle or an object definition.
         */
        private final Function<BeamInfo<T>, ? extends InternalSyntheticFacelessBeamableValue<T>> factory;
        private BeamInfo<T> info;
        /**
         * Kept parallel to consumers: each field() call appends one entry to both, so the Nth
         * field matches the Nth writer.
         */
        private final WList<FieldDescriptor> pendingFields = WList.of();
        private final WList<IoConsumer<ValueWriter>> consumers = WList.of();

        protected InternalBuilder(BeamInfo<T> info, Function<BeamInfo<T>, ? extends InternalSyntheticFacelessBeamableValue<T>> factory) {
            // Rebuilds the info from its class, vendorId and classId and keeps only the
            // particle/object distinction, so later added() calls extend this builder's own
            // instance.
            this.info = info.kind == InternalBeamInfo.Kind.PARTICLE ?
                    (BeamInfo<T>) BeamInfo.ofParticle((Class) info.clazz, info.vendorId, info.classId) :
                    BeamInfo.of(info.clazz, info.vendorId, info.classId);
            this.factory = factory;
        }

        public InternalBuilder<T> field(int since, String fieldInMessageName, Type type, IoConsumer<ValueWriter> consumer) {
            // A field with since > 0 is also recorded as a legacy addition whose callback always
            // throws.
            if (since > 0) {
                this.info = this.info.added(fieldInMessageName, access -> {
                    throw new IllegalStateException("legacy not supported");
                }).build();
            }
            this.pendingFields.inject(new FieldDescriptor(since, fieldInMessageName, type));
            this.consumers.inject(consumer);
            return this;
        }

        public InternalSyntheticFacelessBeamableValue<T> build() {
            InternalSyntheticFacelessBeamableValue<T> result = this.factory.apply(this.info);
            if (this.info.kind != InternalBeamInfo.Kind.PARTICLE) {
                // Safe to cast here because the constructor creates a BeamableObjectDef for every
                // non-particle kind.
                BeamableObjectDef<T> def = (BeamableObjectDef<T>) result.def;
                def.writeTyped((t, writer, nested) -> {
                    // Writes ignore the value t and emit fields purely by replaying the consumers
                    // in the order field() was called.
                    for (IoConsumer<ValueWriter> consumer : this.consumers) {
                        consumer.accept(writer);
                    }
                });
                def.readTyped((reader, nested) -> {
                    throw new IllegalStateException("generic read not supported");
                });
                this.pendingFields.forEach(fd -> {
                    def.field(fd.since(), fd.fieldName(), fd.type());
                });
            }

            // Set last, after the writer, reader and fields are attached; particle definitions
            // reach this line with none of them.
            result.def.setInitialized(true);
            return result;
        }
    }

    protected InternalSyntheticFacelessBeamableValue(BeamInfo<T> info) {
        if (info.kind == InternalBeamInfo.Kind.PARTICLE) {
            this.def = new BeamableParticleDef<>(info, true, info.clazz.getSimpleName());
        } else {
            this.def = new BeamableObjectDef<>(info, true, info.clazz.getSimpleName());
        }
    }

    final BeamableDef<T> getDef() {
        return (BeamableDef<T>) this.def;
    }
}
