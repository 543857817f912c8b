/*
 * Abstract tree node with a final payload, a nullable link to its tree, a holder for its parent
 * branch, and its index within that parent, persisted through PersistentBeamableObject's
 * numbered-field scheme. This class's fields are numbered after the superclass's. Reads and writes
 * of tree and index go through txn_get and txn_set; payload and parent cannot be reassigned.
 * setParent updates the parent holder and, when the new parent lies in a different tree,
 * changeTree moves the payload from the old tree's f to the new tree's f. find walks down from a
 * node along a path, and payloadEqualsDeeply compares payloads recursively over ordered children.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.listset.RListSet;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.solo.WOptional;
import com.calnolio.base.collection.tree.RBranch;
import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.collection.tree.WTree;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.PersistentBeamableObject;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Node<@NotNull E> extends PersistentBeamableObject implements WNode<E> {

    public static final BeamInfo<Node> BEAM_INFO = BeamInfo.ofAbstract(Node.class, 779, 4790);
    /**
     * Number of superclass fields; the four fields here take indices BASE_FIELD_COUNT to
     * BASE_FIELD_COUNT+3, in the order payload, tree, parent, index.
     */
    private static final int BASE_FIELD_COUNT = PersistentBeamableObject._txn_staticFieldCount();

    @NotNull
    private final E payload;

    @Nullable
    private Tree<E> tree;

    /**
     * Our parent node, if we are not the root node.
     */
    @NotNull
    final WOptional<RBranch<E>> parent;

    /*
     * Our index inside the parent node.
     */
    private int index = -1;

    /**
     * Evaluated once at class load; the assert expressions below start with assertionsOff || so
     * they short-circuit to true when assertions are disabled.
     */
    private static final boolean assertionsOff = !Node.class.desiredAssertionStatus();

    protected static int _txn_staticFieldCount() {
        // Adds the four fields declared here to the base count, so the next level can number its
        // own fields after them.
        return 4 + BASE_FIELD_COUNT;
    }

    @Override
    public Object _getFieldValue(int fieldIndex) {
        // Indices below the base count are handed to the superclass; with BASE_FIELD_COUNT 3, for
        // example, index 5 maps to case 2 and returns parent.
        if (fieldIndex < BASE_FIELD_COUNT) return super._getFieldValue(fieldIndex);
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (fieldIndex - BASE_FIELD_COUNT) {
            case 0: return payload;
            case 1: return tree;
            case 2: return parent;
            case 3: return index;
        }
        // Reached for any index at or above BASE_FIELD_COUNT+4.
        throw new IllegalStateException("unknown field index '" + fieldIndex +"' in " + getClass());
    }


    @Override
    public void _setFieldValue(int fieldIndex, Object value) {
        if (fieldIndex < BASE_FIELD_COUNT) {
            super._setFieldValue(fieldIndex, value);
            return;
        }
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (fieldIndex - BASE_FIELD_COUNT) {
            // Only tree and index accept new values here; the value for index must be an Integer,
            // which is unboxed.
            case 0: throw new IllegalStateException("can't change final field 'payload'");
            case 1: tree = (Tree<E>) value; return;
            case 2: throw new IllegalStateException("can't change final field 'parent'");
            case 3: index = (Integer) value; return;
        }
        throw new IllegalStateException("unknown field index '" + fieldIndex +"' in " + getClass());
    }

    Node(@NotNull E payload) {
        // A new node starts with an empty parent holder, no tree and index -1.
        this.parent = WOptional.of();
        this.payload = payload;
    }

    Node(@NotNull BeamableObjectReader br_,  GenericReader[] readers) throws IOException {
        super(br_);

        // Fields are read in the order write emits them: payload, nullable tree, parent holder,
        // then index. readers[0] decodes the payload and is also passed on for the tree and the
        // parent branch.
        ValueReader reader = br_.position("payload");

        payload = (E)readers[0].read(reader);
        tree = reader.readNullable(r -> r.readBeamable(Tree.class, readers));
        //noinspection unchecked
        parent = reader.readBeamable(WOptional.class, new GenericReader[]{(GenericReader<RBranch<E>>) r -> r.readBeamable(RBranch.class, readers)});
        index = reader.readInt();
    }


    /**
     * Payload and parent are written from the fields directly, tree and index through their
     * transactional getters; the order must match the reading constructor.
     */
    static void write(Node<?> node, ValueWriter writer, GenericWriter[] writers) throws IOException {
        writers[0].write(writer, node.payload);

        //noinspection unchecked
        writer
            .writeBeamable(node.getTree(), writers)
            .writeBeamable(node.parent, new GenericWriter[]{(w, o) -> w.writeBeamable((RBranch<?>)o, writers)} )
            .writeInt(node.getIndex());
    }

    //========================================================================
    // RNode implementation
    //========================================================================

    @Override
    public final int indexInParent() {return getIndex();}

    @Override
    public final boolean hasTree() {
        return getTree() != null;
    }

    @Override
    @Nullable
    public final WTree<E> treeOrNull() {
        return getTree();
    }

    @Override
    @NotNull
    public final ROptional<RBranch<E>> parentAsSolo() {return parent;}

    @Override
    @NotNull
    public final E payload() {return payload;}

    @Override
    public final String toString() {return String.valueOf(payload);}

    //========================================================================
    // Implementation
    //========================================================================

    @Override
    public final boolean payloadEquals(@NotNull RNode<E> other) {
        return payload.equals(other.payload());
    }

    @Override
    public final boolean payloadEqualsDeeply(@NotNull RNode<E> other) {
        if (!payloadEquals(other)) return false;

        // Child counts are compared before any child is fetched, and zero children means the equal
        // payloads already decide the result; otherwise children are compared pairwise by
        // position, so order matters.
        int size = this.children().size();
        int sizeOther = other.children().size();

        if (size != sizeOther) return false;
        if (size == 0) return true;

        RListSet<RNode<E>> children = this.children();
        RListSet<RNode<E>> otherChildren = other.children();
        for (int i = 0; i < size; i++) {
            if (!children.get(i).payloadEqualsDeeply(otherChildren.get(i))) return false;
        }

        return true;
    }

    /**
     * Set the parent, moving this node to the parent's tree if that differs.
     */
    @SuppressWarnings("unchecked")
    final void setParent(@Nullable Branch<E> newParent) {
        // Setting the parent the node already has is rejected by this assertion.
        assert assertionsOff || this.parent.getOrNull() != newParent;
        Tree<E> oldTree = this.getTree();
        Tree<E> newTree = newParent == null ? null : newParent.getTree();
        this.parent.set((RBranch<E>)newParent);
        // Moving between branches of the same tree only updates the parent; passing null detaches
        // the node and leaves it without a tree.
        if (oldTree != newTree) this.changeTree(newTree);
    }

    /*
     * Changes the tree between the old one and newTree.
     */
    void changeTree(@Nullable Tree<E> newTree) {
        final Tree<E> oldTree = this.getTree();
        assert assertionsOff || oldTree != newTree;

        // The payload is extracted from the old tree's f before setTree and injected into the new
        // tree's f afterward, together with this node; a null tree on either side skips that step,
        // so attaching a detached node only injects.
        if (oldTree != null) oldTree.f.extract(payload);
        setTree(newTree);
        if (newTree != null) newTree.f.inject(payload,this);
    }

    abstract <TARGET> @NotNull Node<TARGET> map( @NotNull Function<? super E, TARGET> payloadMapper);

    /*
     * Finds the node for the given node/index pair.
     * @param node must not be null
     * @param index must not be less than 0, nor greater than the length of the path
     * @return the node, or null if the given index is not in the tree (it's too big)
     */
    @Nullable
    static <E> Node<E> find(@NotNull Node<E> node,
                            @NotNull InternalTreePath path, int index) {
        Node<E> currentNode = node;
        // Starting at position index, each step takes the child at path.indexInParent(i); a leaf
        // or a child index past the end of the children list yields null. If index equals
        // path.length() the loop is skipped and node itself is returned; with path length 2 and
        // index 0, two levels are descended.
        for (int i = index ; i != path.length() ; ++i) {
            if (currentNode.isLeaf()) return null;

            RListSet<RNode<E>> currentChildren = currentNode.children();
            int childIndex = path.indexInParent(i);
            if (childIndex >= currentChildren.size()) return null;
            @SuppressWarnings("unchecked")
            Node<E> newNode = (Node<E>)currentChildren.get(childIndex);
            currentNode = newNode;
        }

        return currentNode;
    }

    //========================================================================
    // Field helpers
    //========================================================================

    @Nullable
    final Tree<E> getTree() {
        // The tree is read through txn_get at its field index offset by the base count, not from
        // the plain field.
        return (Tree<E>) txn_get(1 + BASE_FIELD_COUNT);
    }

    private void setTree(Tree<E> tree) {
        txn_set(tree, 1 + BASE_FIELD_COUNT);
    }

    final int getIndex() {
        // The index is stored boxed, so the result is cast to Integer and unboxed.
        return (Integer) txn_get(3 + BASE_FIELD_COUNT);
    }

    final void setIndex(int index) {
        txn_set(index, 3 + BASE_FIELD_COUNT);
    }
}
