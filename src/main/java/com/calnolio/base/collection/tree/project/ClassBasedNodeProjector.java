/*
 * Chooses a projector for a tree node by the runtime class of the node's payload and hands the
 * node to it. The map of projectors is stored as given. Lookup tries the payload's exact class
 * first, then each superclass in turn, and takes the first match. Interfaces are never used as
 * keys. If no match is found, an IllegalStateException is thrown.
 */
package com.calnolio.base.collection.tree.project;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.tree.RNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassBasedNodeProjector<SOURCE, TARGET> implements NodeProjector<SOURCE, TARGET>
{
    // ===================================
    // <editor-fold desc="all fields">
    // ===================================

    private final IMap<Class<?>, NodeProjector<SOURCE, TARGET>> projectors;

    // </editor-fold>

    // ===================================
    // <editor-fold desc="constructors">
    // ===================================

    public static <SOURCE, TARGET>
    NodeProjector<SOURCE, TARGET> of(IMap<Class<?>, NodeProjector<SOURCE, TARGET>> projectors)
    {
        return new ClassBasedNodeProjector<>(projectors);
    }

    private ClassBasedNodeProjector(IMap<Class<?>, NodeProjector<SOURCE, TARGET>> projectors)
    {
        this.projectors = projectors;
    }

    // </editor-fold>

    // ===================================
    // <editor-fold desc="all public methods">
    // ===================================

    @Override
    @NotNull
    public NodeProjection<SOURCE, TARGET> project(RNode<SOURCE> sourceNode)
    {
        // For example, with an ArrayList payload and a map keyed only by AbstractList, the
        // ArrayList lookup misses and the next superclass, AbstractList, hits. The loop ends after
        // Object, whose superclass is null.
        Class<?> clazz = sourceNode.payload().getClass();
        do {
           @Nullable
            NodeProjector<SOURCE, TARGET> projector = projectors.getOrNull(clazz);
            if (projector != null) {
                return projector.project(sourceNode);
            }
        }
        while((clazz = clazz.getSuperclass()) != null);

        // Reached only when no class in the chain, including Object, has an entry.
        throw new IllegalStateException("no NodeProjector found, class was "+sourceNode.payload().getClass());
    }

    //</editor-fold>
}
