/*
 * Walks forward from start through the successors that RNode.successor reports, bounded by end and
 * the filter. The upcoming node sits in next, filled by the constructor and after each
 * provideNext, and hasNext only tests it for null. When cyclic, running out wraps back to end
 * itself, and reaching start again ends the walk.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.tree.RNode;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterates all successors of a given node.
 */
public final class SuccessorsIterator<E> extends AbstractObjectIterator<RNode<E>> {

    private final RNode<E> start;
    private final RNode<E> end;
    private final Predicate<RNode<E>> filter;
    private final boolean cyclic;
    private @Nullable RNode<E> next;

    public SuccessorsIterator(RNode<E> start, RNode<E> end, Predicate<RNode<E>> filter, boolean cyclic) {
        this.start = start;
        this.end = end;
        this.filter = filter;
        this.cyclic = cyclic;
        this.next = successorOf(start);
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    protected @NotNull RNode<E> provideNext() {
        assert next != null;
        final RNode<E> result = next;
        next = successorOf(next);
        return result;
    }

    private RNode<E> successorOf(RNode<E> node) {
        RNode<E> succ = node.successor(end, filter);
        // No wrap when start is end, since end would repeat start, nor when node is end, which
        // would return end forever.
        if (succ == null && cyclic && start != end && node != end) {
            succ = end;
        }
        else if (succ == start) {
            assert cyclic;
            succ = null;
        }
        return succ;
    }

}
