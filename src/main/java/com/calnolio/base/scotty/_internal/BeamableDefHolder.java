/*
 * Looks up the registered definition for a vendor id and class id when it is built, and records
 * whether that class is faceless. Interfaces and abstract classes are refused with an IOException.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.FacelessBeamableValue;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

abstract class BeamableDefHolder {
    @Nullable
    final InternalBeamableDef<?> beamableDef;
    final boolean faceless;

    BeamableDefHolder(boolean lenient, int vendorId, int classId, String className) throws IOException {
        this.beamableDef = BeamRegistry.getBeamableDefOrNull(vendorId, classId);
        // In lenient mode a missing definition is not an error: beamableDef stays null and the
        // class counts as faceless. Otherwise the lookup fails with an IOException.
        if (this.beamableDef == null) {
            if (lenient) {
                this.faceless = true;
            } else {
                throw new IOException("No beamableDef found for class " + className + " (vendorId " + vendorId + " and classId " + classId + ")");
            }
        } else {
            if (this.beamableDef.beamInfo.kind == InternalBeamInfo.Kind.INTERFACE || this.beamableDef.beamInfo.kind == InternalBeamInfo.Kind.ABSTRACT_CLASS) {
                throw new IOException("beamed class with beamId " + BeamId.toString(this.beamableDef.beamInfo.vendorId, this.beamableDef.beamInfo.classId, false) + " is interface or abstract class");
            }
            // Faceless means the registered class is FacelessBeamableValue or a subtype of it.
            this.faceless = FacelessBeamableValue.class.isAssignableFrom(beamableDef.beamInfo.clazz);

        }
    }
}
