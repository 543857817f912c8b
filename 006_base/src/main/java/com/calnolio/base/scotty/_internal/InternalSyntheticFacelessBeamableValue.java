/*
 * Creates beamable values whose definition is assembled at runtime. A builder collects fields with
 * their writers, then creates the value through a factory and sets up its definition. For
 * non-particle kinds, the write handler runs every collected field writer in insertion order
 * against one ValueWriter, reading throws, and the fields are declared on the definition. Particle
 * kinds skip that wiring.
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

import java.util.Iterator;
import java.util.function.Function;

public abstract class InternalSyntheticFacelessBeamableValue<T extends BeamableValue>
		extends FacelessBeamableValue {

	public abstract static class InternalBuilder<T extends BeamableValue> {

		private BeamInfo<T> beamInfo;
		private final Function<BeamInfo<T>, ? extends InternalSyntheticFacelessBeamableValue<T>>
				valueFactory;
		private final WList<IoConsumer<ValueWriter>> fieldWriters = WList.of();
		private final WList<h> fields = WList.of();

		protected InternalBuilder(BeamInfo<T> initialBeamInfo,
				Function<BeamInfo<T>, ? extends InternalSyntheticFacelessBeamableValue<T>> factory) {
			// The initial BeamInfo is rebuilt as a new BeamInfo of the same kind from its class
			// and ids, and later field() calls replace it.
			beamInfo = initialBeamInfo.kind == InternalBeamInfo.Kind.PARTICLE
					? BeamInfo.ofParticle(initialBeamInfo.clazz, initialBeamInfo.vendorId,
					initialBeamInfo.classId)
					: BeamInfo.of(initialBeamInfo.clazz, initialBeamInfo.vendorId,
							initialBeamInfo.classId);
			valueFactory = factory;
		}

		public InternalBuilder<T> field(int since, String name, Type type,
				IoConsumer<ValueWriter> fieldWriter) {
			if (since > 0) {
				// A field with since above zero extends the BeamInfo with an added entry whose
				// legacy callback throws IllegalStateException.
				beamInfo = beamInfo.added(name, l -> {
					throw new IllegalStateException("legacy not supported");
				}).build();
			}
			// fields and fieldWriters grow in step, so the same index in each belongs to one
			// field.
			fields.inject(new h(since, name, type));
			fieldWriters.inject(fieldWriter);
			return this;
		}

		public InternalSyntheticFacelessBeamableValue<T> build() {
			// The factory receives the BeamInfo as it stands now, so every field() call must come
			// before build().
			InternalSyntheticFacelessBeamableValue<T> value = valueFactory.apply(beamInfo);
			if (beamInfo.kind != InternalBeamInfo.Kind.PARTICLE) {
				BeamableObjectDef def = (BeamableObjectDef) value.def;
				def.writeTyped((BeamableObjectDef.TypedBeamableObjectWriteHandler<BeamableValue>) (o, w, m) -> {
					Iterator iterator = fieldWriters.iterator();
					while (iterator.hasNext()) {
						((IoConsumer) iterator.next()).accept(w);
					}
				});
				def.readTyped((r, m) -> {
					throw new IllegalStateException("generic read not supported");
				});
				fields.forEach(f -> def.field(f.since(), f.fieldName(), f.type()));
			}
			value.def.a(true);
			return value;
		}

	}

	private final InternalBeamableDef<T> def;

	protected InternalSyntheticFacelessBeamableValue(BeamInfo<T> beamInfo) {
		// The definition type follows the BeamInfo kind and is named after the class's simple
		// name.
		def = beamInfo.kind == InternalBeamInfo.Kind.PARTICLE
				? new BeamableParticleDef<>(beamInfo, true, beamInfo.clazz.getSimpleName())
				: new BeamableObjectDef<>(beamInfo, true, beamInfo.clazz.getSimpleName());
	}

	/**
	 * Gives package code the definition through an unchecked cast.
	 */
	final BeamableDef<T> beamableDef() {
		return (BeamableDef<T>) def;
	}


}
