package com.calnolio.base.collection.tree.project;

import com.calnolio.base.collection.tree.RNode;

import org.jetbrains.annotations.NotNull;

public interface NodeProjector<SOURCE, TARGET>
{
    /**
     * Creates the {@link NodeProjection} of the given source node.
     */
    @NotNull NodeProjection<SOURCE, TARGET> project(RNode<SOURCE> sourceNode);
}
