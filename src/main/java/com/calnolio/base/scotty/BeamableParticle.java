package com.calnolio.base.scotty;

import com.calnolio.base.superjava.Particle;

/**
 * Could it be that you actually do not want your particle to be beamable, but an instance of any particle to be written
 * by Scotty? Then declare your particle as a {@link BeamableValue}, but not as a {@link BeamableParticle}.
 */
public abstract class BeamableParticle extends FacelessBeamableValue implements Particle {

    public static final BeamInfo<BeamableParticle> BEAM_INFO = BeamInfo.ofAbstract(BeamableParticle.class, 779, 3708);

}
