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
 * A selection of tree nodes specified by {@link #leadingTreePath() one leading tree path}
 * and {@link TreePathRanges ranges} of tree paths. The leading tree path must be contained
 * in one of the ranges.
 */
public final class TreeSelection extends FacelessBeamableValue {

    public static final BeamInfo<TreeSelection> BEAM_INFO =
            BeamInfo.of(TreeSelection.class, 779, 4606).check(TreeSelection::findContainmentError).build();

    public static final TreeSelection EMPTY = new TreeSelection(TreePath.EMPTY, TreePathRanges.EMPTY);
    private static final TreeSelection ROOT = new TreeSelection(TreePath.ROOT, TreePathRanges.of(TreePathRange.ROOT));

    static public TreeSelection of(@NotNull TreePath treePath) {
        if (treePath.isEmpty()) {
            return EMPTY;
        } else if (treePath.isRoot()) {
            return ROOT;
        } else {
            return new TreeSelection(treePath, TreePathRanges.of(
                    TreePathRange.of(treePath.parent(), IndexRange.of(treePath.last()))));
        }
    }

    /**
     * @param leadingTreePath must be contained in one of the {@code ranges}
     * @param ranges may be empty only if {@code leadingTreePath} is empty
     */
    static public TreeSelection of(@NotNull TreePath leadingTreePath, @NotNull TreePathRanges ranges) {
        return new TreeSelection(leadingTreePath, ranges);
    }

    private TreeSelection(@NotNull TreePath leadingPath, @NotNull TreePathRanges ranges) {
        this.leadingPath = leadingPath;
        this.ranges = ranges;
        BEAM_INFO.validate(this);
    }

    @NoSuperJava private TreeSelection(BeamableObjectReader in) throws IOException {
        super(in);
        ValueReader position = in.position("leadingTreePath");
        leadingPath = position.readBeamable(TreePath.class);
        ranges = position.readBeamable(TreePathRanges.class);
        in.validate(this, BEAM_INFO);
    }

    @NoSuperJava @NotNull static TreeSelection read(BeamableObjectReader in) throws IOException {
        TreeSelection treeSelection = new TreeSelection(in);
        return treeSelection.isEmpty() ? EMPTY : treeSelection;
    }

    @NoSuperJava static void write(TreeSelection value, ValueWriter out) throws IOException {
        out.writeBeamable(value.leadingPath).writeBeamable(value.ranges);
    }

    @NotNull private final TreePath leadingPath;
    @NotNull private final TreePathRanges ranges;

    /**
     * Tells if this is an empty selection.
     *
     * @return if this is empty
     */
    public boolean isEmpty() {
        return leadingPath.isEmpty();
    }

    /**
     * Tells if this is any non-empty selection.
     *
     * @return {@code !}{@link #isEmpty()}
     */
    public boolean isPresent() {
        return leadingPath.isPresent();
    }

    /**
     * The leading tree path, one of the contained tree paths.
     * <p>
     * Never empty.
     *
     * @see #isPresent()
     */
    @NotNull public TreePath leadingTreePath() {
        Checks.checkState(isPresent());
        return leadingPath;
    }

    /**
     * Gets the {@link #leadingTreePath() leading tree path's} node in {@code tree}.
     *
     * @see #isPresent()
     */
    @NotNull public <E> RNode<E> leadingNode(RTree<E> tree) {
        Checks.checkState(isPresent());
        return tree.node(leadingPath);
    }

    /**
     * Gets the {@link #leadingTreePath() leading tree path's} node in {@code tree}.
     *
     * @see #isPresent()
     */
    @NotNull public <E> WNode<E> leadingNode(WTree<E> tree) {
        Checks.checkState(isPresent());
        return tree.node(leadingPath);
    }

    /**
     * Gets an iterable with the node of every tree path in this tree selection.
     */
    public <E> ObjectIterable<RNode<E>> nodes(RTree<E> tree) {
        if (isEmpty()) {
            return ObjectIterable.of();
        }
        return ranges.map(tree::node);
    }

    @Override public String toString() {
        return leadingPath + " " + this.ranges;
    }

    //---------------------------------------------------------------------------------------------
    // equals / hashCode

    @NoSuperJava @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NoSuperJava @Override public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TreeSelection that = (TreeSelection) object;
        return leadingPath.equals(that.leadingPath) && ranges.equals(that.ranges);
    }

    @NoSuperJava @Override public int hashCode() {
        return Objects.hash(leadingPath, ranges);
    }

    private String findContainmentError() {
        if (leadingPath.isEmpty()) {
            return ranges.isEmpty() ? null : ("ranges are not allowed if leadingTreePath is empty, ranges=" + ranges);
        }
        TreePath leadingTreeParentPath = leadingPath.isRoot() ? TreePath.EMPTY : leadingPath.parent();
        int leadingIndex = leadingPath.last();
        boolean anyContain = false;
        for (TreePathRange range : ranges.ranges) {
            anyContain |= range.contains(leadingTreeParentPath, leadingIndex);
        }
        if (anyContain) {
            return null;
        }
        return "leadingTreePath must be contained in one range"
                + ", leadingTreePath=" + leadingPath
                + ", ranges=" + ranges;
    }

}
