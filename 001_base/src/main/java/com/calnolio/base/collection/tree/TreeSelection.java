package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IndexRange;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Selected elements of a tree.
 *
 * This selection is a combination of a leading path of a tree and some ranges of descending paths.
 * The leading path may be empty but then the ranges must be empty too.
 * The leading path (if not empty) must be contained within the path ranges.
 *
 * Only immutable selections are supported.
 */
public final class TreeSelection extends FacelessBeamableValue {

    public final static BeamInfo<TreeSelection> BEAM_INFO = BeamInfo.of(TreeSelection.class, 779, 4606)
        .check(TreeSelection::validateLeadingPath).build();

    /** An empty selection. */
    public final static TreeSelection EMPTY = new TreeSelection(TreePath.EMPTY, TreePathRanges.EMPTY);
    private final static TreeSelection ROOT = new TreeSelection(TreePath.ROOT,
        TreePathRanges.of(TreePathRange.ROOT));

    public static TreeSelection of(@NotNull TreePath path) {
        if (path.isEmpty()) {
            return EMPTY;
        }
        if (path.isRoot()) {
            return ROOT;
        }
        return new TreeSelection(path, TreePathRanges.of(TreePathRange.of(path.parent(), IndexRange.of(path.last()))));
    }

    public static TreeSelection of(@NotNull TreePath leadingPath, @NotNull TreePathRanges ranges) {
        return new TreeSelection(leadingPath, ranges);
    }

    private TreeSelection(@NotNull TreePath path, @NotNull TreePathRanges pathRanges) {
        this.leadingPath = path;
        this.pathRanges = pathRanges;

        // verify class invariants:
        BEAM_INFO.validate(this); // will throw exception if invariants were violated
    }

    @NoSuperJava
    private TreeSelection(BeamableObjectReader reader) throws IOException {
        super(reader);
        final ValueReader r = reader.position("leadingTreePath");
        leadingPath = r.readBeamable(TreePath.class);
        pathRanges = r.readBeamable(TreePathRanges.class);
        reader.validate(this, BEAM_INFO);
    }

    @NoSuperJava
    @NotNull
    static TreeSelection readSelection(BeamableObjectReader reader) throws IOException {
        TreeSelection sel = new TreeSelection(reader);
        return sel.isEmpty() ? EMPTY : sel;
    }

    @NoSuperJava
    static void writeSelection(TreeSelection sel, ValueWriter writer) throws IOException {
        writer.writeBeamable(sel.leadingPath).writeBeamable(sel.pathRanges);
    }

    /** @return {@code true} if this selection is empty. */
    public boolean isEmpty() {
        return leadingPath.isEmpty();
    }

    /** @return {@code true} if this selection is not empty. */
    public boolean isPresent() {
        return leadingPath.isPresent();
    }

    /** Convenience helper to retrieve the leading path of the selection. */
    @NotNull
    public TreePath leadingTreePath() {
        Checks.checkState(isPresent());
        return leadingPath;
    }

    @NotNull
    public <E> RNode<E> leadingNode(RTree<E> m) {
        Checks.checkState(isPresent());
        return m.node(leadingPath);
    }

    @NotNull
    public <E> WNode<E> leadingNode(WTree<E> m) {
        Checks.checkState(isPresent());
        return m.node(leadingPath);
    }

    /** Returns the nodes of the given tree covered by the ranges of this selection. */
    public <E> ObjectIterable<RNode<E>> nodes(RTree<E> tree) {
        if (isEmpty()) {
            return ObjectIterable.of();
        }
        return pathRanges.map(tree::node);
    }

    /** Returns the ranges of this selection. */
    public TreePathRanges ranges() {
        return pathRanges;
    }

    @Override
    public String toString() {
        return leadingPath + " " + pathRanges;
    }

    // FacelessBeamableValue & BeamableValue implementation.
    @NoSuperJava
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NoSuperJava
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TreeSelection treeSelection = (TreeSelection) o;
        return leadingPath.equals(treeSelection.leadingPath) && pathRanges.equals(treeSelection.pathRanges);
    }

    @NoSuperJava
    @Override
    public int hashCode() {
        return Objects.hash(leadingPath, pathRanges);
    }

    // Private instance fields.
    @NotNull
    private final TreePath leadingPath;
    @NotNull
    private final TreePathRanges pathRanges;

    // Private methods.

    private String validateLeadingPath() {
        if (leadingPath.isEmpty()) {
            return pathRanges.isEmpty()
                ? null
                : "ranges are not allowed if leadingTreePath is empty, ranges=" + pathRanges;
        }
        // If path is root then use the empty path to allow it to match the root range (of whole tree).
        @NotNull final TreePath p = leadingPath.isRoot() ? TreePath.EMPTY : leadingPath.parent();
        final int i = leadingPath.last();
        boolean found = false;
        for (TreePathRange r : pathRanges.ranges) {
            found |= r.contains(p, i);
        }
        return found ? null
            : "leadingTreePath must be contained in one range, leadingTreePath=" + leadingPath
            + ", ranges=" + pathRanges;
    }
}
