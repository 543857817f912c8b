/*
 * Tests the tree library: navigation and path lookup, the rules that refuse injections which would
 * break a tree, change events replayed onto a replicated copy, path/range/selection arithmetic,
 * and a payload list backed by child nodes. Each test builds its own tree, either with sample() or
 * directly, so no state is shared between tests. Expected strings list payloads in pre-order, e.g.
 * "[r, b, l1, l2, l3]". Listeners are registered with onTreeChanged before any edit, so every edit
 * after that point is captured.
 */
package com.calnolio.base.collection.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class TreeTest
{
    /**
     * Builds root r with children b and l3, where b holds leaves l1 and l2, so l2 sits at tree
     * path [0, 0, 1]: root index 0, b at index 0 under r, l2 at index 1 under b.
     */
    private static WTree<String> sample()
    {
        return WTree.of(WBranch.of("r", ObjectIterable.of(WBranch.of("b", ObjectIterable.of(WLeaf.of("l1"), WLeaf.of("l2"))), WLeaf.of("l3"))));
    }

    @Test
    void nodesAreFoundAndNavigated()
    {
        WTree<String> tree = sample();
        RNode<String> l2 = tree.node("l2");
        assertEquals("[r, b, l1, l2, l3] [0, 0, 1] 3 1", tree + " " + l2.treePath() + " " + l2.level() + " " + l2.indexInParent());
        assertEquals("[b, r] [b, l1, l2, l3] [b, l3] r", l2.payloadAncestors() + " " + tree.root().payloadDescendants() + " "
                + tree.root().payloadChildren() + " " + l2.payloadRoot());
        assertSame(l2, tree.node(TreePath.of(0, 0, 1)));
        assertSame(tree, l2.tree());
        assertTrue(tree.contains(TreePath.of(0, 1)) && !tree.contains(TreePath.of(0, 2)) && tree.contains("l3"));
        assertNull(tree.nodeOrNull(TreePath.of(0, 1, 0)));
        // With an always-true predicate, the walk goes in pre-order: after l2 comes l3 and before
        // it l1, and successors wraps past the end back to r, b and l1, stopping before l2 itself.
        assertEquals("l3 l1 [l3, r, b, l1]", l2.successor(tree.root(), n -> true) + " " + l2.predecessor(tree.root(), n -> true) + " "
                + l2.successors(tree.root(), n -> true, true));
        // When the predicate rejects the root, the expected strings show both sequences end at r
        // instead of wrapping around.
        assertEquals("[l1, b, r] [l3, r]", l2.predecessors(tree.root(), n -> n != tree.root(), true).limit(9) + " "
                + l2.successors(tree.root(), n -> n != tree.root(), true).limit(9));
        // A relative path is resolved from the node it is applied to, so [1] from the root picks
        // its second child, l3.
        assertEquals("l3 true", tree.root().asBranch().descendant(RelativeTreePath.of(1)) + " " + l2.isDescendantOf(tree.root()));
        // Building a tree from an existing node detaches that node from its old tree: the old tree
        // keeps only [r, l3], and l2 is renumbered to [0, 1] in the new tree.
        WTree<String> moved = WTree.of(tree.node("b"));
        assertEquals("[r, l3] [b, l1, l2] false [0, 1]", tree + " " + moved + " " + tree.contains("l1") + " " + moved.node("l2").treePath());
        WTree<String> empty = WTree.of();
        List<String> roots = new ArrayList<>();
        // The listener records each new root value, so reset to x and then to null yields [x,
        // null] and leaves the tree without a root.
        empty.rootAsSolo().onChanged(e -> roots.add(String.valueOf(e.newValueOrNull())));
        empty.reset(WBranch.of("x")).reset(null);
        assertEquals("[x, null] false", roots + " " + empty.hasRoot());
    }

    @Test
    void injectRulesRejectNodesThatBreakTheTree()
    {
        WTree<String> tree = sample();
        WBranch<String> root = tree.root().asBranch();
        WBranch<String> b = tree.node("b").asBranch();
        WLeaf<String> leaf = WLeaf.of("z");
        // The reason codes come in order: b is already root's child; root is b's ancestor; b
        // cannot be injected into itself; the same leaf appears twice; a node that is another
        // tree's root; and l1 together with its ancestor b. Resetting root's children to [b], and
        // injecting a fresh leaf into b, both pass with null.
        assertEquals("CANNOT_INJECT_MY_CHILD CANNOT_INJECT_MY_ANCESTOR CANNOT_INJECT_MYSELF CANNOT_INJECT_A_NODE_TWICE "
                + "CANNOT_INJECT_ROOT_OF_TREE CANNOT_INJECT_A_NODE_AND_ITS_DESCENDANT null null",
                root.testInject(ObjectIterable.of(b)) + " " + b.testInject(ObjectIterable.of(root)) + " " + b.testInject(ObjectIterable.of(b)) + " "
                + root.testInject(ObjectIterable.of(leaf, leaf)) + " " + b.testInject(ObjectIterable.of(WTree.ofPayload("o").root())) + " "
                + root.testInject(ObjectIterable.of(tree.node("l1"), b)) + " " + root.testReset(ObjectIterable.of(b)) + " " + b.testInject(ObjectIterable.of(leaf)));
        // The real inject throws where testInject reported a reason: a duplicate child raises
        // DuplicateElementException and an ancestor raises IllegalArgumentException. The tree
        // string afterwards shows neither call changed anything.
        assertThrows(DuplicateElementException.class, () -> root.wChildren().inject(b));
        assertThrows(IllegalArgumentException.class, () -> b.wChildren().inject(root));
        assertEquals("[r, b, l1, l2, l3]", tree.toString());
    }

    @Test
    void treeChangesReplayOnABeamedCopy()
    {
        WTree<String> source = sample();
        // Each event is replicated, passed through Scotty again, restored against copy and then
        // applied, so copy follows source one edit at a time.
        WTree<String> copy = Scotty.replicate(source);
        List<String> types = new ArrayList<>();
        Consumer<TreeChangeEvent<String>> replay = e -> {
            types.add(e.type().name());
            copy.apply(Scotty.replicate(e.replicate()).restore(copy));
        };
        source.onTreeChanged(replay);
        WBranch<String> root = source.root().asBranch();
        WBranch<String> b = source.node("b").asBranch();
        b.wChildren().inject(WLeaf.of("l4"));
        // Injecting l3, which already lives under r, moves it into b, yet the event is still
        // reported as INJECT_INTO_PARENT.
        b.wChildren().inject(source.node("l3"));
        root.wChildren().inject(WBranch.of("c"));
        b.wChildren().move(0, 2, 1);
        b.wChildren().reverse();
        b.wChildren().order(IIntList.of(2, 0, 3, 1));
        // Sorting is reported as ORDER_WITHIN_PARENT, the same type as the explicit order call
        // above, which is why that type appears twice.
        b.wChildren().sort((x, y) -> y.payload().compareTo(x.payload()));
        b.wChildren().replaceAt(1, WLeaf.of("x"));
        b.wChildren().extractAt(0);
        b.wChildren().reset(IList.of(WLeaf.of("y"), source.node("x")));
        // Injecting d and then clearing c emits two events, INJECT followed by CLEAR.
        source.node("c").asBranch().wChildren().inject(WLeaf.of("d")).clear();
        assertEquals("[INJECT_INTO_PARENT, INJECT_INTO_PARENT, INJECT_INTO_PARENT, MOVE_WITHIN_PARENT, REVERSE_WITHIN_PARENT, "
                + "ORDER_WITHIN_PARENT, ORDER_WITHIN_PARENT, REPLACE_WITHIN_PARENT, EXTRACT_FROM_PARENT, RESET_WITHIN_PARENT, INJECT_INTO_PARENT, "
                + "CLEAR_WITHIN_PARENT]", types.toString());
        // The copy's revision, 12, equals the number of events applied to it.
        assertEquals("[r, b, y, x, c] 12", copy + " " + copy.revision());
        assertEquals(source, copy);
        source.reset(WBranch.of("n"));
        // The reset is replayed as well, because replay is still registered at this point.
        assertEquals("[n]", copy.toString());
        source.offTreeChanged(replay);
        WTree<Integer> lengths = WTree.of();
        List<Integer> updated = new ArrayList<>();
        // apply with a mapping function mirrors the source into an Integer tree of payload
        // lengths. The third argument is called for update events and records the mapped payload:
        // abc, de and f give [3, 2, 1], and updating de records [2].
        source.onTreeChanged(e -> lengths.apply(e, String::length, u -> n -> updated.add(n.payload())));
        source.reset(WBranch.of("abc", ObjectIterable.of(WLeaf.of("de"))));
        source.root().asBranch().wChildren().inject(WLeaf.of("f"));
        source.node("de").update(n -> {});
        assertEquals("[3, 2, 1] [2]", lengths + " " + updated);
    }

    @Test
    void eventReplicationBeamsFieldsUnderTheirNames()
    {
        WTree<String> tree = sample();
        List<TreeChangeEvent<String>> events = new ArrayList<>();
        tree.onTreeChanged(events::add);
        tree.node("b").asBranch().wChildren().inject(tree.node("l3"));
        // Whitespace is stripped so that the contains checks test only how each field is beamed
        // under its name, not how the dump is formatted.
        String beamed = events.get(0).replicate().debugInfo().replaceAll("\\s", "");
        assertTrue(beamed.contains("\"newNodes\",{\"IByteList"), beamed);
        assertTrue(beamed.contains("\"oldTreePathOfNewNodes\",{\"IList"), beamed);
        assertEquals("[INJECT_INTO_PARENT]", ObjectIterable.of(events.get(0).type()).toString());
        // l3 sat at [0, 1] before moving into b, so the inject event records [[0, 1]]. A reverse
        // event built directly has no new nodes and reports [].
        assertEquals("[[0, 1]] []", events.get(0).oldTreePathsOfNewNodes() + " " + TreeChangeEvent.ofReverseWithinParent(tree, 0, 1, TreePath.ROOT).oldTreePathsOfNewNodes());
    }

    @Test
    void pathsRangesAndSelections()
    {
        TreePath path = TreePath.of(0, 1);
        // relativePathTo removes the common prefix: [0, 1] to [0, 1, 2, 3] gives [2, 3], while [0,
        // 2] is not below [0, 1] and gives null. treePathOf appends, so [0, 1] plus [5] gives [0,
        // 1, 5].
        assertEquals("[2, 3] [0, 1, 5] [0] true null", path.relativePathTo(TreePath.of(0, 1, 2, 3)) + " " + path.treePathOf(RelativeTreePath.of(5)) + " "
                + path.parent() + " " + path.isAncestorOf(TreePath.of(0, 1, 0)) + " " + path.relativePathTo(TreePath.of(0, 2)));
        assertEquals("first segment must be 0", assertThrows(IllegalArgumentException.class, () -> TreePath.of(1, 0)).getMessage());
        // A range is a parent path plus a closed index interval: [0, 2] with 1..3 expands to three
        // paths, so [0, 2, 4] falls outside it.
        TreePathRange range = TreePathRange.of(TreePath.of(0, 2), 1, 3);
        assertEquals("[0, 2] 1..3 [[0, 2, 1], [0, 2, 2], [0, 2, 3]] true false", range + " " + IList.ofAll(range) + " "
                + range.contains(TreePath.of(0, 2, 3)) + " " + range.contains(TreePath.of(0, 2, 4)));
        assertSame(TreePathRange.ROOT, TreePathRange.of(TreePath.EMPTY, 0));
        // The builder merges consecutive siblings: [0, 1] and [0, 2] become [0] 1..2. [0, 2, 0]
        // gets its own range under [0, 2], and [0, 4] starts a new range because index 3 is
        // missing.
        TreePathRanges ranges = TreePathRangesBuilder.of().inject(TreePath.of(0, 1)).inject(TreePath.of(0, 2)).inject(TreePath.of(0, 2, 0))
                .inject(TreePath.of(0, 4)).build();
        assertEquals("[[0] 1..2, [0, 2] 0..0, [0] 4..4] [[0, 1], [0, 2], [0, 2, 0], [0, 4]]", ranges + " " + IList.ofAll(ranges));
        // Adjacent ranges such as 0..1 and 2..2 must be given as one merged range. Ranges out of
        // order, and builder paths injected out of order, are rejected as well.
        assertEquals("ranges must not be consecutive, ranges=[[0] 0..1, [0] 2..2]", assertThrows(IllegalArgumentException.class,
                () -> TreePathRanges.of(IList.of(TreePathRange.of(TreePath.ROOT, 0, 1), TreePathRange.of(TreePath.ROOT, 2)))).getMessage());
        assertThrows(IllegalArgumentException.class, () -> TreePathRanges.of(IList.of(TreePathRange.of(TreePath.ROOT, 2), TreePathRange.of(TreePath.ROOT, 0))));
        assertThrows(IllegalArgumentException.class, () -> TreePathRangesBuilder.of().inject(TreePath.of(0, 2)).inject(TreePath.of(0, 1)));
        // The range under the root covers indices 0..1, which are b and l3, and the leading path
        // [0, 1] picks l3. A leading path outside the ranges, such as [0, 3], is rejected.
        TreeSelection selection = TreeSelection.of(TreePath.of(0, 1), TreePathRanges.of(TreePathRange.of(TreePath.ROOT, 0, 1)));
        assertEquals("[b, l3] l3", selection.nodes(sample()) + " " + selection.leadingNode(sample()));
        assertThrows(IllegalArgumentException.class, () -> TreeSelection.of(TreePath.of(0, 3), ranges));
        assertEquals(selection, Scotty.replicate(selection));
        assertEquals(ranges, Scotty.replicate(ranges));
        // Replicating EMPTY returns the same instance, not just an equal one.
        assertSame(TreeSelection.EMPTY, Scotty.replicate(TreeSelection.EMPTY));
        assertEquals(RelativeTreePath.of(3, 4), Scotty.replicate(RelativeTreePath.of(3, 4)));
    }

    @Test
    void payloadChildrenEditTheChildNodes()
    {
        WTree<String> tree = WTree.ofPayload("r");
        List<String> removed = new ArrayList<>();
        // Payloads added to the list become leaves through WLeaf::of, and removed payloads go to
        // the callback. Trace: [a, b], then [z, a, b], then extracting a gives [z, b], then
        // replacing z with y gives [y, b], and sorting gives [b, y], with [a, z] removed.
        WListSet<String> payloads = tree.root().asBranch().createPayloadChildren(WLeaf::of, removed::add);
        payloads.inject("a").inject("b").injectAt(0, "z");
        payloads.extract("a");
        payloads.replaceAt(0, "y");
        payloads.sort(Comparator.naturalOrder());
        assertEquals("[b, y] [r, b, y] [a, z] 1", payloads + " " + tree + " " + removed + " " + payloads.indexOf("y"));
        assertFalse(tree.contains("a"));
    }
}
