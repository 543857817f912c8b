package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.module.ModuleDescriptor;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the beamable defs, loaded on first use from the {@link ScottysAgent}s.
 * <p>
 * The agents are the services that the modules provide; on the class path they are taken from the
 * {@code provides} of the module-info.class files too.
 */
final class BeamRegistry {
    private BeamRegistry() {
    }

    private static final Map<Long, InternalBeamableDef<?>> defs = new ConcurrentHashMap<>();
    private static volatile @Nullable Map<Long, ScottysAgent> agents;

    static long key(int vendorId, int classId) {
        return ScottysAgent.beamId(vendorId, classId);
    }

    static @Nullable InternalBeamableDef<?> getBeamableDefOrNull(int vendorId, int classId) {
        long key = key(vendorId, classId);
        InternalBeamableDef<?> def = defs.get(key);
        if (def == null) {
            ScottysAgent agent = agents().get(key);
            def = agent == null ? null : agent.load(key);
            if (def == null) {
                return null;
            }
            def.setInitialized(true);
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
            Map<String, ScottysAgent> loaded = new LinkedHashMap<>();
            for (ScottysAgent agent : ServiceLoader.load(ScottysAgent.class)) {
                loaded.put(agent.getClass().getName(), agent);
            }
            if (!BeamRegistry.class.getModule().isNamed()) {
                for (String name : providersOnClassPath()) {
                    loaded.computeIfAbsent(name, BeamRegistry::newAgent);
                }
            }
            result = new HashMap<>();
            for (ScottysAgent agent : loaded.values()) {
                for (long beamId : agent.getManagedBeamIds()) {
                    result.put(beamId, agent);
                }
            }
            agents = result;
        }
        return result;
    }

    private static Iterable<String> providersOnClassPath() {
        Set<String> names = new LinkedHashSet<>();
        try {
            ClassLoader loader = BeamRegistry.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("module-info.class"))) {
                try (InputStream in = url.openStream()) {
                    for (ModuleDescriptor.Provides provides : ModuleDescriptor.read(in).provides()) {
                        if (provides.service().equals(ScottysAgent.class.getName())) {
                            names.addAll(provides.providers());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new ServiceConfigurationError("can't read module-info.class", e);
        }
        return names;
    }

    private static ScottysAgent newAgent(String className) {
        try {
            return (ScottysAgent) Class.forName(className, true, BeamRegistry.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ServiceConfigurationError("can't create " + className, e);
        }
    }
}
