/*
 * Base for one node of a projection tree. It pairs a source tree node with a target value built
 * from this projection. It also wraps itself in a branch or leaf so that projections form their
 * own tree. Subclasses supply install and uninstall. A projection is used once: start, then stop.
 * Stop first stops the child projections, then uninstalls this one. After that it stays stopped
 * and cannot be started again.
 */
package com.calnolio.base.collection.tree.project;

import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.WBranch;
import com.calnolio.base.collection.tree.WLeaf;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.Open;

import java.util.function.Function;

@SuppressWarnings("WeakerAccess")
public abstract
class NodeProjection<SOURCE, TARGET>
{
    // ===================================
    // <editor-fold desc="all fields">
    // ===================================

    private final WNode<NodeProjection<SOURCE, TARGET>> treeNode;
    /**
     * When true, the constructor requires this projection to be a branch.
     */
    @SuppressWarnings({"ReferenceEquality", "RedundantSuppression"}) final boolean projectsChildren;

    final RNode<SOURCE> sourceNode;

    private final TARGET targetValue;

    private boolean started;
    private boolean stopped;

    // </editor-fold>

    // ===================================
    // <editor-fold desc="constructors">
    // ===================================

    protected NodeProjection(boolean isBranch,  boolean projectsChildren, RNode<SOURCE> sourceNode, Function<NodeProjection<SOURCE, TARGET>, TARGET> targetFactory)
    {
        // The tree node and source are set before the target factory runs, so the factory can call
        // node() and source(). target() still returns null during that call.
        this.treeNode = isBranch ? WBranch.of(this) : WLeaf.of(this);
        this.projectsChildren = projectsChildren;
        this.sourceNode = sourceNode;
        this.targetValue = targetFactory.apply(this);

        // The check runs after the target factory has already been applied.
        Checks.checkArgument(!projectsChildren || isBranch, "need to be a branch if projecting children");
    }

    // </editor-fold>

    // ===================================
    // <editor-fold desc="properties">
    // ===================================

    @Open
    public SOURCE source()
    {
        return sourceNode.payload();
    }

    @Open
    public TARGET target()
    {
        return targetValue;
    }

    public final WNode<NodeProjection<SOURCE, TARGET>> node()
    {
        return treeNode;
    }

    // </editor-fold>

    // ===================================
    // <editor-fold desc="public final methods">
    // ===================================

    public final void start()
    {
        // The stopped flag never resets, so a stopped projection cannot be started again.
        Checks.checkState(!started && !stopped);
        install();
        started = true;
    }

    public final void stop()
    {
        Checks.checkState(!stopped && started);
        // Children are stopped before this projection uninstalls. Each child must already be
        // started, or its own state check fails.
        treeNode.payloadChildren().forEach(NodeProjection::stop);
        uninstall();
        stopped = true;
        // Clearing started makes isStarted false. The stopped flag keeps start from being called
        // again.
        started = false;
    }

    public final boolean isStarted()
    {
        return started && !stopped;
    }

    public final boolean isStopped()
    {
        return stopped;
    }


    //</editor-fold>

    // ===================================
    // <editor-fold desc="internal abstract methods">
    // ===================================

    protected abstract void install();

    protected abstract void uninstall();

    // </editor-fold>
}
