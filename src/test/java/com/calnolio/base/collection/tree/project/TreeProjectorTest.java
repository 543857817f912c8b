/*
 * Checks that a TreeProjector keeps a tree of String projections in step with a source tree as
 * nodes are added, moved, reordered and removed. It also checks that a projector over a subtree
 * refuses changes that would detach that subtree's root. Every Projection records its install and
 * uninstall in the shared log, so each assertion compares the projection tree's printed order with
 * the exact sequence of callbacks.
 */
package com.calnolio.base.collection.tree.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.WBranch;
import com.calnolio.base.collection.tree.WLeaf;
import com.calnolio.base.collection.tree.WTree;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TreeProjectorTest
{
    /**
     * Filled by every Projection's callbacks; JUnit 5 creates a fresh test instance per method by
     * default, so each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<>();

    private final class Projection extends NodeProjection<Object, String>
    {
        Projection(RNode<Object> node, String prefix)
        {
            // The target is the prefix plus the source value, so root "r" under prefix "s:"
            // becomes "s:r"; the node's branch flag is passed for both boolean arguments.
            super(node.isBranch(), node.isBranch(), node, p -> prefix + p.source());
        }

        @Override
        protected void install()
        {
            log.add("+" + target());
        }

        @Override
        protected void uninstall()
        {
            log.add("-" + target());
        }

        @Override
        public String toString()
        {
            // Lets the printed projection tree show just the target strings.
            return target();
        }
    }

    @Test
    void projectionsFollowTheSourceTree()
    {
        WTree<Object> tree = WTree.of(WBranch.of("r", ObjectIterable.of(WBranch.of("a", ObjectIterable.of(WLeaf.of(1))), WLeaf.of(2))));
        // Lookup by class reaches supertypes: the Integer leaves match the Number entry and get
        // the "n:" prefix.
        NodeProjector<Object, String> byClass = ClassBasedNodeProjector.of(IMap.of(String.class, n -> new Projection(n, "s:"),
                Number.class, n -> new Projection(n, "n:")));
        TreeProjector<Object, String> projector = TreeProjector.of(tree, byClass);
        // The tree prints each parent before its children, but the log shows each child installed
        // before its parent, e.g. +n:1 before +s:a and +s:a before +s:r.
        assertEquals("[s:r, s:a, n:1, n:2] [+n:1, +s:a, +n:2, +s:r]", projector.projectionTree() + " " + log);
        log.clear();
        WBranch<Object> root = tree.root().asBranch();
        // Trace of the four edits: injecting 3 gives root [a, 2, 3]; moving 2 into a leaves [a,
        // 3]; reversing gives [3, a]; extracting a leaves [3].
        root.wChildren().inject(WLeaf.of(3));
        tree.node("a").asBranch().wChildren().inject(tree.node(2));
        root.wChildren().reverse();
        root.wChildren().extract(tree.node("a"));
        // Only net effects are logged: moving n:2 and reversing install nothing, and removing a
        // uninstalls its children n:1 and n:2 before a itself.
        assertEquals("[s:r, n:3] [+n:3, -n:1, -n:2, -s:a]", projector.projectionTree() + " " + log);
        // This projector maps only String, so the Integer leaf 3 finds no entry and projection
        // throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ClassBasedNodeProjector.of(IMap.of(String.class, byClass)).project(tree.node(3)));
        projector.destroy();
        assertTrue(projector.isDestroyed());
    }

    @Test
    void subtreeProjectionGuardsItsRootAndIgnoresOtherBranches()
    {
        WTree<Object> tree = WTree.of(WBranch.of("r", ObjectIterable.of(WBranch.of("x", ObjectIterable.of(WLeaf.of(6))), WLeaf.of(5))));
        // Projects only the subtree under "x", with an empty prefix so targets equal source
        // values.
        TreeProjector<Object, String> projector = TreeProjector.of(tree.node("x"), n -> new Projection(n, ""));
        WBranch<Object> root = tree.root().asBranch();
        // Removing or replacing the projected root from outside throws, and root keeps x.
        assertThrows(IllegalStateException.class, () -> root.wChildren().extract(tree.node("x")));
        assertThrows(IllegalStateException.class, () -> root.wChildren().replace(tree.node("x"), WLeaf.of(7)));
        // Edits outside the subtree are allowed: 5 lies outside it, and moving 6 up to root takes
        // it out of x, logging -6 after the initial +6 and +x.
        root.wChildren().extract(tree.node(5));
        root.wChildren().inject(tree.node(6));
        assertEquals("[x] [+6, +x, -6]", projector.projectionTree() + " " + log);
        // Moving 6 back under x projects it again.
        tree.node("x").asBranch().wChildren().inject(tree.node(6));
        assertEquals("[x, 6]", projector.projectionTree().toString());
        log.clear();
        // Moving 6 to the front of root uninstalls it again, then the new leaf 7 under x is
        // installed.
        root.wChildren().injectAt(0, tree.node(6));
        tree.node("x").asBranch().wChildren().inject(WLeaf.of(7));
        assertEquals("[x, 7] [-6, +7]", projector.projectionTree() + " " + log);
    }
}
