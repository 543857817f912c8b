/*
 * Maps a vendor id and class id, packed into one long key, to the internal def that handles that
 * beamable class. Found defs are cached in a concurrent map. On a miss, the key is looked up in an
 * agent table built once from `ServiceLoader`; the agent loads the def, which is marked
 * initialized and cached. `defOf` takes the def directly from synthetic beamables and otherwise
 * looks it up by the beamable's beam id.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the beamable defs, loaded on first use from the {@link ScottysAgent}s.
 * <p>
 * The agents are the services that the modules provide, or that META-INF/services names on the class path.
 */
final class BeamRegistry {
    private BeamRegistry() {
    }

    /**
     * Filled lazily and never cleared; a missing def is not cached, so each later request asks the
     * agents again.
     */
    private static final Map<Long, InternalBeamableDef<?>> defs = new ConcurrentHashMap<>();
    /**
     * The table is built once and published through this field. Two threads may each build one;
     * whichever is written last is kept.
     */
    private static volatile @Nullable Map<Long, ScottysAgent> agents;

    static long key(int vendorId, int classId) {
        return ScottysAgent.beamId(vendorId, classId);
    }

    static @Nullable InternalBeamableDef<?> getBeamableDefOrNull(int vendorId, int classId) {
        long key = key(vendorId, classId);
        InternalBeamableDef<?> def = defs.get(key);
        if (def == null) {
            ScottysAgent agent = agents().get(key);
            // If no agent manages the key, or the agent loads nothing, null is returned and
            // nothing is cached.
            def = agent == null ? null : agent.load(key);
            if (def == null) {
                return null;
            }
            def.setInitialized(true);
            // If another thread cached a def first, that one is kept and returned, so all callers
            // share one instance per key.
            InternalBeamableDef<?> present = defs.putIfAbsent(key, def);
            if (present != null) {
                def = present;
            }
        }
        return def;
    }

    static InternalBeamableDef<?> defById(int vendorId, int classId) {
        InternalBeamableDef<?> def = getBeamableDefOrNull(vendorId, classId);
        if (def == null) {
            throw new IllegalStateException("no beamable def for " + BeamId.toString(vendorId, classId, true));
        }
        return def;
    }

    @SuppressWarnings("unchecked")
    static <T extends Beamable> InternalBeamableDef<T> defOf(T beamable) {
        // Synthetic beamables carry their def, so no lookup by beam id is needed.
        if (beamable instanceof InternalSyntheticBeamableObject) {
            return (InternalBeamableDef<T>) ((InternalSyntheticBeamableObject<?>) beamable).beamableDef;
        }
        if (beamable instanceof InternalSyntheticBeamableValue) {
            return (InternalBeamableDef<T>) ((InternalSyntheticBeamableValue<?>) beamable).getBeamableDef();
        }
        if (beamable instanceof InternalSyntheticFacelessBeamableValue) {
            return (InternalBeamableDef<T>) ((InternalSyntheticFacelessBeamableValue<?>) beamable).getDef();
        }
        BeamId id = beamable.beamId();
        return (InternalBeamableDef<T>) defById(id.vendorId, id.classId);
    }

    private static Map<Long, ScottysAgent> agents() {
        Map<Long, ScottysAgent> result = agents;
        if (result == null) {
            result = new HashMap<>();
            for (ScottysAgent agent : ServiceLoader.load(ScottysAgent.class)) {
                for (long beamId : agent.getManagedBeamIds()) {
                    // If two agents list the same id, the one found later in loader order wins.
                    result.put(beamId, agent);
                }
            }
            agents = result;
        }
        return result;
    }
}
