/*
 * Base for immutable solos that fixes equality to the held value. hashCode comes from getOrNull,
 * so an empty solo hashes to 0, and equals is delegated to SoloEquality.sameValue; both are final.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;

import java.io.IOException;
import java.util.Objects;

public abstract class AbstractISolo<E> extends PersistentBeamableValue implements RSoloValueAccess<E> {

    public static final BeamInfo<AbstractISolo> BEAM_INFO = BeamInfo.ofAbstract(AbstractISolo.class, 779, 4782);

    AbstractISolo() {
    }

    AbstractISolo(BeamableObjectReader reader) throws IOException {
        super(reader);
    }

    /**
     * Transient setup is handed to ObjectbaseTrojan, the same call AbstractWSolo makes.
     */
    @Override
    public final void o_initTransientContent() {
        ObjectbaseTrojan.initTransientSoloContentForObjectbase(this);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(getOrNull());
    }

    @Override
    public final boolean equals(Object obj) {
        return SoloEquality.sameValue(this, obj);
    }
}
