/*
 * Absolute path from the root, stored as child indices where a non-empty path always starts with
 * the root's index 0. Factories hand out the shared EMPTY and ROOT for the trivial cases. The
 * other methods derive new paths from this one: the parent, a path to a node, conversion to and
 * from RelativeTreePath, and an ancestry test.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IIntListBuilder;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.tree._internal.InternalTreePath;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * simple tree path
 */
public final class TreePath extends InternalTreePath<TreePath> {

    /**
     * A non-empty path must start at the root index: [0,2,1] passes, [1,2] is rejected, and the
     * empty path passes.
     */
    public static final BeamInfo<TreePath> BEAM_INFO
            = BeamInfo.of(TreePath.class, 779, 3684)
            .check(p -> p.length() != 0 && p.first() != 0 ? "first segment must be 0" : null)
            .build();


    /**
     * Both constants are built after BEAM_INFO because the constructor validates against it.
     */
    public static final TreePath EMPTY = new TreePath(IIntList.of());

    public static final TreePath ROOT = new TreePath(IIntList.of(0));


    public static TreePath of(int @NotNull ... indices) {
        return of(IIntList.of(indices));
    }


    public static TreePath of(@NotNull IIntList all) {
        if (all.isEmpty()) return EMPTY;
        // A single 0 maps to the shared ROOT, which also holds for of(0) through the varargs
        // factory.
        if (all.size() == 1 && all.first() == 0) return ROOT;
        return new TreePath(all);
    }


    public static <E> TreePath of(@NotNull RNode<E> node) {
        // Indices are collected from the node up to the root, then reversed so the root comes
        // first; atLeastZero turns any negative index into 0.
        final WList<Integer> indices = WList.ofAll(node.followedByAncestors()
                .reversed()
                .map(p -> Numerics.atLeastZero(p.indexInParent())));
        // Unlike of(IIntList), this always builds a new instance, even for the root.
        return new TreePath(IIntList.of(indices));
    }




    private TreePath(@NotNull IIntList all) {
        super(all);
        BEAM_INFO.validate(this);
    }


    TreePath(@NotNull BeamableObjectReader in) throws IOException {
        super(in);
    }

    static void writeTo(TreePath instance, @NotNull ValueWriter out) throws IOException {
        $write(out, instance);
    }



    // ----- get TreePath parts -----

    public boolean isRoot() { return length() == 1; }

    public @NotNull TreePath parent() {
        // Asking for the parent of the root path fails the state check; parentOrNull returns null
        // instead.
        Checks.checkState(!isRoot());
        final TreePath result = parentOrNull();
        assert result != null;
        return result;
    }

    public @Nullable TreePath parentOrNull() {
        if (isRoot()) return null;
        final int length = length();
        // A two-element path always has ROOT as its parent. For longer paths every index but the
        // last is copied, so [0,2,1] gives [0,2]. For EMPTY the loop runs zero times and of()
        // returns EMPTY.
        if (length == 2) return ROOT;

        IIntListBuilder builder = IIntListBuilder.of();
        for (int i = 0; i < length -1; i++) builder.inject(indexInParent(i));
        return of(builder.build());
    }



    // ----- simple tree math operations -----


    public @Nullable RelativeTreePath relativePathTo(@NotNull TreePath that){
        // Equal paths give the empty relative path; a path that is not below this one gives null.
        if (equals(that)) return RelativeTreePath.EMPTY;
        if (!isAncestorOf(that)) return null;
        // The relative path is the tail of the longer path: this [0,2] and that [0,2,1,3] give
        // diff 2 and the indices [1,3].
        final int diff = that.length() - length();
        int[] indices = new int[diff];
        for (int i = 0; i < diff; i++)
            indices[i] =  that.indexInParent(length()+i);
        return new RelativeTreePath(IIntList.of(indices));
    }

    public @NotNull TreePath treePathOf(final @NotNull RelativeTreePath that) {
        // An empty relative path returns this unchanged; otherwise the indices are appended, so
        // [0,2] with [1,3] becomes [0,2,1,3].
        return that.isEmpty() ? this : new TreePath(concat(that));
    }

    public @NotNull TreePath treePathOf(final int...indices) {
        return indices.length == 0 ? this : new TreePath(concat(indices));
    }

    /**
     * The test is strict, so a path is not its own ancestor, while EMPTY is an ancestor of every
     * non-empty path because the prefix loop runs zero times.
     */
    public boolean isAncestorOf(@NotNull TreePath that) {

        // path must be longer
        if (that.length() <= this.length()) return false;

        // all values up to "length of this" must match
        for (int i = 0; i < this.length(); i++)
            if (this.indexInParent(i) != that.indexInParent(i)) return false;

        return true;
    }



    @Override
    public BeamId beamId() { return BEAM_INFO.beamId(); }
}
