package com.calnolio.base.scotty;

import com.calnolio.base.scotty._internal.BeamableSugar;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/**
 * Base class of all objects that can be beamed with Scotty.
 * <h3>Note</h3>
 * Use BeamableObject if you intend to enable structural changes for the type in the future and allow
 * the type to participate in object graphs. Use {@link DeeplyImmutableBeamableValue} if you want this object to be
 * safely integrated into object graphs.<br>
 * It is recommended to mark your field declarations with either <code>final</code> or <code>@{@link
 * TransientFinalValueGenerator}</code> to make your intent to your API consumers very obvious.
 */
public abstract class BeamableObject implements Beamable {

    public static final BeamInfo<BeamableObject> BEAM_INFO = BeamInfo.ofAbstract(BeamableObject.class, 779, 3703);

    /**
     * For subclasses which hand the jar new instances.
     * DO <em>NOT</em> REFACTOR INTO CONSTRUCTORS WITH PARAMETERS!!
     */
    protected BeamableObject() {
    }

    /**
     * For Scotty jar usage only.
     */
    protected BeamableObject(BeamableObjectReader reader) throws IOException {
        reader.register(this);
    }

    @Override
    public String toString() {
        return debugInfo();
    }

    @Override
    public final String debugInfo() {
        return BeamableSugar.debugInfo(this);
    }
}
