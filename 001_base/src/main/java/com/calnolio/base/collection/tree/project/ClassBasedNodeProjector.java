/*
 * Projects a tree node by looking up a projector for the runtime class of its payload, then for
 * each superclass in turn, and delegating to the first match, so the most specific registered
 * class wins.
 */
package com.calnolio.base.collection.tree.project;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.tree.RNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassBasedNodeProjector<SOURCE, TARGET> implements NodeProjector<SOURCE, TARGET> {

    private final IMap<Class<?>, NodeProjector<SOURCE, TARGET>> projectorsByClass;

    public static <SOURCE, TARGET> NodeProjector<SOURCE, TARGET> of(
            final IMap<Class<?>, NodeProjector<SOURCE, TARGET>> projectorsByClass
    ) {
        return new ClassBasedNodeProjector<>(projectorsByClass);
    }

    private ClassBasedNodeProjector(final IMap<Class<?>, NodeProjector<SOURCE, TARGET>> projectorsByClass) {
        this.projectorsByClass = projectorsByClass;
    }

    @NotNull
    @Override
    public NodeProjection<SOURCE, TARGET> project(final RNode<SOURCE> node) {
        // The payload must be non-null, since its class is read here.
        Class<?> nodePayloadClass = node.payload().getClass();
        do {
            @Nullable NodeProjector<SOURCE, TARGET> nodeProjector = this.projectorsByClass.getOrNull(nodePayloadClass);
            if (nodeProjector != null) {
                return nodeProjector.project(node);
            } else {
                // For an Integer payload the lookups try Integer, then Number, then Object, whose
                // superclass is null and ends the loop.
                nodePayloadClass = nodePayloadClass.getSuperclass();
            }
        } while (nodePayloadClass != null);
        // Reached only when no class in the chain, Object included, has a projector.
        throw new IllegalStateException("no NodeProjector found, class was " + node.payload().getClass());
    }
}
