/*
 * Walks backwards from start through the predecessors that RNode.predecessor reports, bounded by
 * end and the filter. The upcoming node sits in next, set by the constructor and after each
 * provideNext, so hasNext only tests it for null. When cyclic, running out wraps to a descendant
 * of end, and returning to start ends the walk.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.tree.RNode;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterates all predecessors of a given node.
 */
public final class PredecessorsIterator<E> extends AbstractObjectIterator<RNode<E>> {

    private final RNode<E> start;
    private final RNode<E> end;
    private final Predicate<RNode<E>> filter;
    private final boolean cyclic;
    private @Nullable RNode<E> next;

    public PredecessorsIterator(RNode<E> start, RNode<E> end, Predicate<RNode<E>> filter, boolean cyclic) {
        this.start = start;
        this.end = end;
        this.filter = filter;
        this.cyclic = cyclic;
        this.next = predecessorOf(start);
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    protected @NotNull RNode<E> provideNext() {
        assert next != null;
        final RNode<E> result = next;
        next = predecessorOf(next);
        return result;
    }

    private RNode<E> predecessorOf(RNode<E> node) {
        RNode<E> pred = node.predecessor(end, filter);
        if (pred == null && cyclic) {
            pred = end;
            // The wrap target descends from end through last children, stopping at a childless
            // node or one the filter rejects; for example, end whose last child c has a leaf last
            // child d yields d.
            while (pred.children().isPresent() && filter.test(pred)) {
                pred = pred.children().last();
            }
            // Landing on start or on the node just stepped from would repeat a node, so the walk
            // ends instead.
            if (pred == start || pred == node) {
                pred = null;
            }
        }
        else if (pred == start) {
            assert cyclic;
            pred = null;
        }
        return pred;
    }

}
