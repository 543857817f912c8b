/*
 * Describes beamable values at runtime instead of from compiled classes. The builder's factory
 * creates an instance whose def is a particle or object def, chosen by the BeamInfo kind. field()
 * records specs and writer callbacks in call order, then build() creates the instance. For
 * non-particle kinds, build() wires the object def so that writing replays the callbacks and
 * reading always throws.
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

/**
 * Serving as a runtime way to create beaming values.
 *
 * This is an alternative implementation for beamable values which do not have an underlying compile-time
 * implementation; but which can be created at runtime.
 */
public abstract class InternalSyntheticFacelessBeamableValue<T extends BeamableValue> extends FacelessBeamableValue {

	protected InternalSyntheticFacelessBeamableValue(BeamInfo<T> beamInfo) {
		// Particle kinds get a particle def and every other kind an object def, both named after
		// the class's simple name.
		def = (beamInfo.kind == InternalBeamInfo.Kind.PARTICLE) ?
				new BeamableParticleDef<T>(beamInfo, true, beamInfo.clazz.getSimpleName()) :
				new BeamableObjectDef<T>(beamInfo, true, beamInfo.clazz.getSimpleName());
	}

	final BeamableDef<T> beamableDef() {
		return (BeamableDef<T>) def;
	}

	private final InternalBeamableDef<T> def;

	public abstract static class InternalBuilder<T extends BeamableValue> {

		protected InternalBuilder(BeamInfo<T> beamInfo, Function<BeamInfo<T>, ? extends InternalSyntheticFacelessBeamableValue<T>> syntheticInstanceFactory) {
			// Rebuilds the BeamInfo from the class and its ids; any kind other than particle is
			// recreated with of, so an abstract kind is not kept.
			this.beamInfo = (beamInfo.kind == InternalBeamInfo.Kind.PARTICLE) ?
					BeamInfo.ofParticle(beamInfo.clazz, beamInfo.vendorId, beamInfo.classId) :
					BeamInfo.of(beamInfo.clazz, beamInfo.vendorId, beamInfo.classId);
			this.syntheticInstanceFactory = syntheticInstanceFactory;
		}
		// Overridable by subtypes to provide more safe code.
		public InternalBuilder<T> field(int sinceVersion, String fieldName, Type type, IoConsumer<ValueWriter> legacyWrite) {
			try {
				// Version zero fields belong to the base layout; later fields are registered as
				// additions whose legacy hook throws if it is ever called.
				if (sinceVersion > 0) {
					beamInfo = beamInfo.added(
							fieldName,
							access -> {
								throw new IllegalStateException("legacy not supported");
							})
							.build();
				}
			} catch (IllegalStateException e) {
				throw unwrap(e);
			}
			// Specs and callbacks are kept in matching order, and build replays them in that
			// order.
			fields.inject(new FieldSpec(sinceVersion, fieldName, type));
			consumers.inject(legacyWrite);
			return this;
		}

		public InternalSyntheticFacelessBeamableValue<T> build() {
			InternalSyntheticFacelessBeamableValue<T> syntheticInstance = syntheticInstanceFactory.apply(beamInfo);
			if (beamInfo.kind != InternalBeamInfo.Kind.PARTICLE) {
				BeamableObjectDef<T> def = (BeamableObjectDef<T>)syntheticInstance.def;
				// The object argument is ignored and every write emits the registered callbacks'
				// output in field-call order; for example, fields a then b write a's data then
				// b's.
				def.writeTyped((_o, _writer, _handler) -> {
					for (IoConsumer<ValueWriter> consumer : consumers) {
						consumer.accept(_writer);
					}
				});
				def.readTyped((_reader, _handler) -> {
					throw new IllegalStateException("generic read not supported");
				});
				fields.forEach(f -> def.field(f.since(), f.fieldName(), f.type()));
			}
			syntheticInstance.def.a(true);

			return syntheticInstance;
		}

		private BeamInfo<T> beamInfo;
		private final Function<BeamInfo<T>, ? extends InternalSyntheticFacelessBeamableValue<T>> syntheticInstanceFactory;
		private final WList<IoConsumer<ValueWriter>> consumers = WList.of();
		private final WList<FieldSpec> fields = WList.of();
	}

	private static IllegalStateException unwrap(IllegalStateException unchecked) {
		return unchecked;
	}
}
