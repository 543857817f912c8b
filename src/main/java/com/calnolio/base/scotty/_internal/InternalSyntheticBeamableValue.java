/*
 * Builds beamable values whose definition is assembled at run time. A builder collects fields and
 * their value writers in call order. build() then asks the factory for the value, installs a
 * writer that replays those writers, registers the fields on its object definition and marks the
 * definition initialized. Particle kinds get a particle definition and skip the field wiring.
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

public abstract class InternalSyntheticBeamableValue<T extends BeamableObject>
    extends BeamableObject {

  public abstract static class InternalBuilder<T extends BeamableObject> {

    private BeamInfo<T> builderInfo;
    private final Function<BeamInfo<T>, ? extends InternalSyntheticBeamableValue<T>>
        valueFactory;
    private final WList<IoConsumer<ValueWriter>> valueWriters = WList.of();
    private final WList<FieldDescriptor> pendingFields = WList.of();

    protected InternalBuilder(
        BeamInfo<T> beamInfo,
        Function<BeamInfo<T>, ? extends InternalSyntheticBeamableValue<T>> valueFactory
    ) {
      // Rebuilds the info from class, vendor id and class id alone, using ofParticle for particle
      // kinds and of for every other kind.
      builderInfo = beamInfo.kind == InternalBeamInfo.Kind.PARTICLE
          ? (BeamInfo<T>) BeamInfo.ofParticle(
          (Class) beamInfo.clazz,
          beamInfo.vendorId,
          beamInfo.classId)
          : BeamInfo.of(
              beamInfo.clazz,
              beamInfo.vendorId,
              beamInfo.classId);
      this.valueFactory = valueFactory;
    }

    public InternalBuilder<T> field(
        final int since,
        final String fieldName,
        final Type type,
        IoConsumer<ValueWriter> valueWriter
    ) {

      // A field with since above zero is recorded on the info as added, with a default function
      // that throws IllegalStateException if it is ever called.
      if (since > 0) {
        builderInfo = builderInfo.added(fieldName, e -> {
          throw new IllegalStateException("legacy not supported");
        }).build();
      }
      // Descriptors and writers are appended in step, so the nth writer belongs to the nth field.
      pendingFields.inject(new FieldDescriptor(since, fieldName, type));
      valueWriters.inject(valueWriter);

      return this;
    }

    public InternalSyntheticBeamableValue<T> build() {
      InternalSyntheticBeamableValue<T> result = valueFactory.apply(builderInfo);
      if (builderInfo.kind != InternalBeamInfo.Kind.PARTICLE) {
        BeamableObjectDef<T>
            beamableObjectDef = (BeamableObjectDef<T>) result.beamableDef;
        // The writer ignores the object and emits the collected writers in the order field() was
        // called.
        beamableObjectDef.writeTyped((obj, w, h) -> {
          for (IoConsumer<ValueWriter> vw : valueWriters) {
            vw.accept(w);
          }
        });
        beamableObjectDef.readTyped((r, c) -> {
          throw new IllegalStateException("generic read not supported");
        });
        pendingFields.forEach(f -> beamableObjectDef.field(f.since(), f.fieldName(), f.type()));
      }
      result.beamableDef.setInitialized(true);
      return result;
    }
  }

  private final InternalBeamableDef<T> beamableDef;

  protected InternalSyntheticBeamableValue(BeamInfo<T> beamInfo) {
    // The kind chooses the definition: particles get a BeamableParticleDef, every other kind a
    // BeamableObjectDef, named after the class's simple name.
    beamableDef = beamInfo.kind == InternalBeamInfo.Kind.PARTICLE
        ? new BeamableParticleDef<>(beamInfo, true, beamInfo.clazz.getSimpleName())
        : new BeamableObjectDef<>(beamInfo, true, beamInfo.clazz.getSimpleName());
  }

  final BeamableDef<T> getBeamableDef() {
    return (BeamableDef<T>) beamableDef;
  }
}
