/*
 * Collects tree paths, given in strictly ascending order, into a TreePathRanges by grouping their
 * indexes per parent path. inject adds each index to an IndexRangesBuilder for the current parent;
 * when the parent changes, that builder's ranges become TreePathRange entries and a fresh builder
 * starts. build flushes the last parent in the same way and wraps the collected list.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.IndexRange;
import com.calnolio.base.collection.list.IndexRangesBuilder;
import com.calnolio.base.sugar.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Injects a number of {@link TreePath tree paths}.
 * <p>
 * The paths must be {@link #inject(TreePath) injected} in ascending order.
 * Consecutive paths are merged.
 */
public final class TreePathRangesBuilder {

    public static TreePathRangesBuilder of() {
        return new TreePathRangesBuilder();
    }

    private TreePathRangesBuilder() {}

    private final IListBuilder<TreePathRange> injectedRanges = IListBuilder.of();
    @Nullable private TreePath currentPath;
    @NotNull private IndexRangesBuilder indexRanges = IndexRangesBuilder.of();
    @Nullable private TreePath lastInjected;

    public TreePathRangesBuilder inject(@NotNull TreePath parentPath, int index) {
        TreePath treePath = parentPath.treePathOf(index);
        // Rejects any path not strictly after the previous one, before any state changes.
        if (lastInjected != null) {
            Checks.checkArgument(
                    treePath.isAfter(lastInjected),
                    "new tree path (%s) must be after last injected (%s)", treePath, lastInjected);
        }
        lastInjected = treePath;
        // For example, injecting a/1, a/2 and then b/0: the third call flushes a's index ranges
        // before switching to b.
        if (!parentPath.equals(currentPath)) {
            if (currentPath != null) {
                for (IndexRange indexRange : indexRanges.build().ranges) {
                    injectedRanges.inject(TreePathRange.of(currentPath, indexRange));
                }
            }
            currentPath = parentPath;
            indexRanges = IndexRangesBuilder.of();
        }
        indexRanges.inject(index);
        return this;
    }

    public TreePathRangesBuilder inject(@NotNull TreePath treePath) {
        Checks.checkArgument(treePath.isPresent());
        if (treePath.isRoot()) {
            // The root has no parent, so it is stored as index 0 under TreePath.EMPTY.
            return inject(TreePath.EMPTY, 0);
        } else {
            return inject(treePath.parent(), treePath.last());
        }
    }

    public TreePathRanges build() {
        // currentPath is null only when nothing was injected, so there is nothing to flush.
        if (currentPath == null) {
            return TreePathRanges.EMPTY;
        }
        for (IndexRange indexRange : indexRanges.build().ranges) {
            injectedRanges.inject(TreePathRange.of(currentPath, indexRange));
        }
        return TreePathRanges.of(injectedRanges.build());
    }

}
