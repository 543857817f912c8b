package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty._internal.ScottysAgentHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scotty's agent.
 */
public interface ScottysAgent {

	/** Loads an object type by beam ID on behalf of Scotty. Returns null if the type isn't known to the agent. */
	public abstract @Nullable BeamableDef<?> load(long beamId);

	/** The beam IDs of the object types this agent can load. */
	public abstract long @NotNull [] getManagedBeamIds();

	// =================================================================================================================
	// composition
	// =================================================================================================================

	public static <T extends Beamable> @NotNull BeamableObjectDef<T> register(@NotNull BeamInfo<T> beamInfo, @NotNull String simpleName) {
		return ScottysAgentHelper.register(beamInfo, simpleName);
	}

	public static <T extends BeamableParticle> @NotNull BeamableParticleDef<T> register(@NotNull BeamInfo<T> beamInfo,
			@NotNull Type valueContainer, @NotNull String simpleName) {
		return ScottysAgentHelper.register(beamInfo, valueContainer, simpleName);
	}

	public static long beamId(int beamGroupId, int typeId) {
		return ((long) beamGroupId << 32L) | typeId;
	}

	public static int[] splitBeamId(long beamId) {
		return new int[] { (int) (beamId >> 32L), (int) beamId };
	}
}
