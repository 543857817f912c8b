/*
 * Keeps a tree of node projections in step with a source subtree, with one projection per
 * projected source node, each built by a NodeProjector. Building is recursive: a node's children
 * are projected before its projection is started. Two listeners on the source tree share the field
 * sourceRootPath. The will-change listener refreshes the root's path and throws when a change in
 * the root's parent would remove the root. The changed listener finds the affected parent
 * projection by its path relative to that root, replays the structural change on its children,
 * reuses projections of nodes moved from elsewhere in the branch and stops the projections that
 * drop out.
 */
package com.calnolio.base.collection.tree.project;

import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.RTree;
import com.calnolio.base.collection.tree.RelativeTreePath;
import com.calnolio.base.collection.tree.TreeChangeEvent;
import com.calnolio.base.collection.tree.TreePath;
import com.calnolio.base.collection.tree.WBranch;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Mirrors a source branch into a separate tree of node projections, one per source node.
 * Keeps the projection tree in sync with changes of the source branch; removing the projected
 * root from its parent is rejected while the projector is active.
 */
public final class TreeProjector<SOURCE, TARGET> {

    /**
     * Payload of the projection tree's root; its sourceNode is the projected source root, which
     * destroy also uses to find the tree to unregister from.
     */
    private final NodeProjection<SOURCE, TARGET> rootProjection;
    /**
     * Created once in the constructor around the root projection's node and returned by
     * projectionTree.
     */
    private final RTree<NodeProjection<SOURCE, TARGET>> projections;
    private final NodeProjector<SOURCE, TARGET> projector;
    /**
     * Both listeners are kept in fields so that destroy passes the same instances to the off
     * methods that the constructor registered.
     */
    private final Consumer<TreeChangeEvent<SOURCE>> treeWillChangeListener = this::onTreeWillChange;
    private final Consumer<TreeChangeEvent<SOURCE>> treeChangedListener = this::onTreeChanged;
    private boolean destroyed;
    /**
     * tree path of the source root before the change being handled: the event's paths are the ones before the change
     */
    private TreePath sourceRootPath;

    public static <SOURCE, TARGET> TreeProjector<SOURCE, TARGET> of(
            final RTree<SOURCE> tree,
            final NodeProjector<SOURCE, TARGET> projector
    ) {
        return new TreeProjector<>(tree.root(), projector);
    }

    public static <SOURCE, TARGET> TreeProjector<SOURCE, TARGET> of(
            final RNode<SOURCE> root,
            final NodeProjector<SOURCE, TARGET> projector
    ) {
        // The constructor calls root.tree() at once, so a detached node has no tree to listen to.
        Checks.checkArgument(root.hasTree(), "not attached to tree");
        return new TreeProjector<>(root, projector);
    }

    private TreeProjector(final RNode<SOURCE> root, final NodeProjector<SOURCE, TARGET> projector) {
        assert root.hasTree();
        root.tree().onTreeChanged(this.treeChangedListener);
        // A root without a parent cannot be removed from a parent, so the will-change check is
        // only needed when a parent exists.
        if (root.hasParent()) {
            //watch for changes in the parent that would remove the projected root
            root.tree().onTreeWillChange(this.treeWillChangeListener);
        }
        this.projector = projector;
        // The projector must be assigned first, because projectNode calls it for the root and then
        // recursively for every projected descendant.
        this.rootProjection = this.projectNode(root);
        this.projections = RTree.of(this.rootProjection.node());
        this.sourceRootPath = root.treePath();
    }

    public RNode<SOURCE> sourceRoot() {
        Checks.checkState(!this.destroyed);
        return this.rootProjection.sourceNode;
    }

    public RTree<NodeProjection<SOURCE, TARGET>> projectionTree() {
        Checks.checkState(!this.destroyed);
        return this.projections;
    }

    /**
     * Stops the root projection and stops listening to tree changes.
     *
     * Afterwards all methods except isDestroyed() fail.
     */
    public void destroy() {
        Checks.checkState(!this.destroyed);
        // Only the root projection's stop is called here.
        this.rootProjection.stop();
        final RNode<SOURCE> root = this.rootProjection.sourceNode;
        root.tree().offTreeChanged(this.treeChangedListener);
        // Uses the constructor's condition to decide whether the will-change listener is
        // unregistered.
        if (root.hasParent()) {
            root.tree().offTreeWillChange(this.treeWillChangeListener);
        }
        this.destroyed = true;
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * Children are attached before start, so a projection is started with its whole subtree in
     * place. For a source branch A with children B and C, B and C are projected and started before
     * A is started.
     */
    private NodeProjection<SOURCE, TARGET> projectNode(final RNode<SOURCE> node) {
        final NodeProjection<SOURCE, TARGET> projection = this.projector.project(node);
        this.projectChildren(projection);
        projection.start();
        return projection;
    }

    private void projectChildren(final NodeProjection<SOURCE, TARGET> projection) {
        final RNode<SOURCE> node = projection.sourceNode;
        // Recursion stops when the projection declines children or when either the source node or
        // the projection node is a leaf.
        if (!projection.projectsChildren || !node.isBranch() || !projection.node().isBranch()) {
            return;
        }
        projection.node().asBranch().children().injectAll(
                node.children().map(n -> this.projectNode(n).node())
        );
    }

    private void onTreeWillChange(final TreeChangeEvent<SOURCE> e) {
        final RNode<SOURCE> root = this.rootProjection.sourceNode;
        // The event's paths describe the tree before the change, so the root path is captured
        // here, before the destroyed check, to match them in onTreeChanged.
        this.sourceRootPath = root.treePath();
        if (this.destroyed || !root.hasParent()) {
            return;
        }
        //only changes within the parent of the projected root can remove it
        if (!e.pathToParent().equals(root.parent().treePath())) {
            return;
        }
        // Since && binds tighter than ||, a clear always throws; an extract or replace throws when
        // the root is among the old nodes; a reset throws only when the root is among the old
        // nodes and not among the new ones.
        if ((e.type() == TreeChangeEvent.Type.CLEAR_WITHIN_PARENT
                || (e.type() == TreeChangeEvent.Type.EXTRACT_FROM_PARENT
                        || e.type() == TreeChangeEvent.Type.REPLACE_WITHIN_PARENT) && e.oldNodes().contains(root)
                || e.type() == TreeChangeEvent.Type.RESET_WITHIN_PARENT && e.oldNodes().contains(root)
                        && !e.newNodes().contains(root))) {
            throw new IllegalStateException(
                    "cannot remove node as we are currently projecting this sub tree, node was "
                            + root
            );
        }
    }

    private void onTreeChanged(final TreeChangeEvent<SOURCE> e) {
        // A leaf projection has no children to mirror, so every change is ignored.
        if (this.rootProjection.node().isLeaf()) {
            return;
        }
        final WBranch<NodeProjection<SOURCE, TARGET>> projection = this.rootProjection.node().asBranch();
        // Null means the changed parent lies outside the projected branch, and empty means the
        // change is to the root's own children. For a root at [0,2] and a parent at [0,2,1], the
        // result is [1].
        final @Nullable RelativeTreePath relativeToMirroredPathToParentPath = this.sourceRootPath
                .relativePathTo(e.pathToParent());
        final WNode<NodeProjection<SOURCE, TARGET>> parentProjectionNode;
        if (relativeToMirroredPathToParentPath == null) {
            //event occurred outside our branch: new nodes that previously lived inside our branch
            //get their projections stopped and extracted
            for (final TreePath newNodeParentOldPath : e.oldTreePathsOfNewNodes()) {
                final @Nullable RelativeTreePath relativeNewNodePath = this.sourceRootPath.relativePathTo(newNodeParentOldPath);
                // An empty relative path means the node is the source root itself, whose
                // projection is the whole projection tree, so it is left alone.
                if (relativeNewNodePath == null || relativeNewNodePath.isEmpty()) {
                    continue;
                }
                if (!projection.contains(relativeNewNodePath)) {
                    continue;
                }
                final WNode<NodeProjection<SOURCE, TARGET>> mirrorNode = projection.descendant(relativeNewNodePath);
                // Stopped before extraction so it no longer reacts once it is detached from the
                // projection tree.
                mirrorNode.payload().stop();
                mirrorNode.parent().children().extract(mirrorNode);
            }
            return;
        } else if (relativeToMirroredPathToParentPath.isEmpty()) {
            parentProjectionNode = projection;
        } else {
            // The parent may have no projection, for example under a projection that does not
            // project its children, so the change is ignored.
            if (!projection.contains(relativeToMirroredPathToParentPath)) {
                return;
            }
            parentProjectionNode = projection
                    .descendant(relativeToMirroredPathToParentPath);
        }
        if (parentProjectionNode.isLeaf()) {
            return;
        }
        final WListSet<RNode<NodeProjection<SOURCE, TARGET>>> parentProjectionChildren = parentProjectionNode
                .asBranch().children();
        switch (e.type()) {
            case MOVE_WITHIN_PARENT:
                // Indices are reused as they are, which relies on the projection children keeping
                // the same order as the source children.
                parentProjectionChildren.move(e.oldIndex(), e.newIndex(), e.length());
                break;
            case ORDER_WITHIN_PARENT:
                parentProjectionChildren.order(e.newIndices());
                break;
            case EXTRACT_FROM_PARENT:
                // Stopped before extraction, because afterwards these indices no longer address
                // the same children.
                e.oldIndices().forEach(i -> parentProjectionChildren.get(i).payload().stop());
                parentProjectionChildren.extractAllAt(e.oldIndices());
                break;
            case INJECT_INTO_PARENT:
                // Each new node gets its existing projection when it moved within the branch,
                // otherwise a freshly built one.
                parentProjectionChildren.injectAllAt(
                        e.index(),
                        e.newNodes()
                                .mapWithIndex((i, n) -> this.projectionNodeFor(n, e.oldTreePathsOfNewNodes().get(i)))
                );
                break;
            case REPLACE_WITHIN_PARENT:
                final int index = e.index();
                final TreePath replacementOldTreePath = e.oldTreePathsOfNewNodes().first();
                // The replaced child's projection is stopped before it is overwritten at the same
                // index.
                parentProjectionChildren.get(index).payload().stop();
                parentProjectionChildren.replaceAt(
                        index,
                        this.projectionNodeFor(e.newNodes().first(), replacementOldTreePath)
                );
                break;
            case REVERSE_WITHIN_PARENT:
                parentProjectionChildren.reverse();
                break;
            case RESET_WITHIN_PARENT:
                // Gathers projections that the reset will reuse, so that they are kept running.
                final WSet<RNode<NodeProjection<SOURCE, TARGET>>> newNodeSet = WSet.of();
                e.newNodes().forEachWithIndex((i, n) -> {
                    final @Nullable RNode<NodeProjection<SOURCE, TARGET>> existingProjection =
                            this.findProjectionAt(e.oldTreePathsOfNewNodes().get(i));
                    if (existingProjection != null) {
                        newNodeSet.inject(existingProjection);
                    }
                });
                // Only children not carried over into the new list are stopped.
                parentProjectionChildren.filter(n -> !newNodeSet.contains(n)).forEach(n -> n.payload().stop());
                parentProjectionChildren.reset(e.newNodes().mapWithIndex((i, n) -> this.projectionNodeFor(n, e.oldTreePathsOfNewNodes().get(i))));
                break;
            case CLEAR_WITHIN_PARENT:
                parentProjectionChildren.forEach(n -> n.payload().stop());
                parentProjectionChildren.clear();
                break;
            case UPDATE_PAYLOAD:
                //not propagated
                break;
            case RESET:
                // A whole-tree reset has no parent path to map, so it is rejected.
                throw new UnsupportedOperationException("RESET is not supported when projecting a tree");
            default:
                throw new ShouldNeverHappenException();
        }
    }

    /**
     * Reusing the projection found at the old path moves the running projection with its subtree
     * instead of rebuilding it.
     */
    private RNode<NodeProjection<SOURCE, TARGET>> projectionNodeFor(final RNode<SOURCE> n, final TreePath oldNodePath) {
        final @Nullable RNode<NodeProjection<SOURCE, TARGET>> existingProjection = this.findProjectionAt(oldNodePath);
        if (existingProjection == null) {
            return this.projectNode(n).node();
        } else {
            return existingProjection;
        }
    }

    @Nullable
    private RNode<NodeProjection<SOURCE, TARGET>> findProjectionAt(final TreePath oldNodePath) {
        // An empty old path yields null, so the caller builds a new projection.
        if (oldNodePath.isEmpty()) {
            return null;
        }
        final @Nullable RelativeTreePath relativeNewNodePath = this.sourceRootPath
                .relativePathTo(oldNodePath);
        if (relativeNewNodePath == null) {
            return null;
        }
        // Callers run only after onTreeChanged has found the root projection to be a branch, so
        // asBranch does not meet a leaf here.
        final WBranch<NodeProjection<SOURCE, TARGET>> projection = this.rootProjection.node()
                .asBranch();
        // A path inside the source branch can still be missing from the projection tree when some
        // projection skipped its children.
        if (projection.contains(relativeNewNodePath)) {
            return projection.descendant(relativeNewNodePath);
        } else {
            return null;
        }
    }
}
