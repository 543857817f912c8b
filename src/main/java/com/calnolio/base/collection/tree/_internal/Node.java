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

    /**
     * the node's payload: aka data, aka whatever we want to associate with this node
     */
    private final @NotNull E payload;
    /**
     * the containing tree instance, or null if this node isn't contained in a tree
     */
    private @Nullable Tree<E> tree;
    /**
     * the node's or branch's parent: null if either 1) this is not part of a tree or
     * 2) this is a top-level node in the tree (i.e. the tree's root)
     */
    final WOptional<RBranch<E>> parent;
    /**
     * the node's index in its parent: <0 if either 1) this is not part of a tree or
     * 2) this is a top-level node in the tree (i.e. the tree's root)
     */
    private int index = -1;

    public static final BeamInfo<Node> BEAM_INFO = BeamInfo.ofAbstract(Node.class, 779, 4790);

    /**
     * Construct a new Node, with a given payload to associate with this node.
     * @param payload payload to associate with this node.
     */
    Node(@NotNull E payload) {
        this.parent = WOptional.of();
        this.payload = payload;
    }

    /**
     * Construct a new Node while unpersisting.
     * @param reader Reader to interface with beamman while unpersisting this node
     * @param readers Readers to interface with beamman while unpersisting this node
     * @throws IOException in case of persistence error
     */
    Node(@NotNull BeamableObjectReader reader, GenericReader[] readers) throws IOException {
        super(reader);
        final ValueReader stateReader = reader.position("payload");
        //noinspection unchecked
        this.payload = (E) readers[0].read(stateReader);
        this.tree = stateReader.readNullable(treeReader -> treeReader.readBeamable(Tree.class, readers));
        this.parent = stateReader.readBeamable(WOptional.class, new GenericReader[] {
                branchReader -> branchReader.readBeamable(RBranch.class, readers),
        });
        this.index = stateReader.readInt();
    }

    /**
     * Serialize a node and its meta-data using given writer to interface with beamman
     * @param node node to persist
     * @param writer the writer to interface with beamman
     * @param writers the writers to write type-dependent parts of state
     * @throws IOException in case of persistence error
     */
    static void writeTo(Node<?> node, ValueWriter writer, GenericWriter[] writers) throws IOException {
        writers[0].write(writer, node.payload);
        writer.writeBeamable(node.getTree(), writers)
        .writeBeamable(node.parent, new GenericWriter[] {
                (branchWriter, branch) -> branchWriter.writeBeamable((RBranch)branch, writers),
        })
        .writeInt(node.getIndex());
    }

    /** number of properties inherited from {@link PersistentBeamableObject} */
    private static final int baseFieldCount = PersistentBeamableObject._txn_staticFieldCount();

    /** number of properties for this Node, including inherited ones */
    protected static int _txn_staticFieldCount() {
        return 4+ baseFieldCount;
    }

    @Override
    public Object _getFieldValue(int propertyIndex) {
        if (propertyIndex < baseFieldCount) {
            return super._getFieldValue(propertyIndex);
        }
        switch (propertyIndex - baseFieldCount) {
            case 0 : return payload;
            case 1 : return tree;
            case 2 : return parent;
            case 3 : return index;
            default : throw new IllegalStateException("unknown field index '" + propertyIndex + "' in " + getClass());
        }
    }

    @Override
    public void _setFieldValue(int propertyIndex, Object value) {
        if (propertyIndex < baseFieldCount) {
            super._setFieldValue(propertyIndex, value);
        } else {
            switch (propertyIndex - baseFieldCount) {
                case 0 : throw new IllegalStateException("can't change final field 'payload'");
                case 1 : //noinspection unchecked
                    this.tree = (Tree<E>) value; break;
                case 2 : throw new IllegalStateException("can't change final field 'parent'");
                case 3 : this.index = (int) value; break;
                default : throw new IllegalStateException("unknown field index '" + propertyIndex + "' in " + getClass());
            }
        }
    }

    @Override
    public final int indexInParent() {
        return getIndex();
    }

    @Override
    public final boolean hasTree() {
        return getTree() != null;
    }

    @Override
    public final @Nullable WTree<E> treeOrNull() {
        return getTree();
    }

    @Override
    public final @NotNull ROptional<RBranch<E>> parentAsSolo() {
        return parent;
    }

    @Override
    public final @NotNull E payload() {
        return payload;
    }

    @Override
    public final String toString() {
        return String.valueOf(payload);
    }

    @Override
    public final boolean payloadEquals(@NotNull RNode<E> other) {
        return payload.equals(other.payload());
    }

    @Override
    public final boolean payloadEqualsDeeply(@NotNull RNode<E> other) {
        if (!payloadEquals(other)) {
            return false;
        }
        final int numOfChildren = children().size();
        if (numOfChildren != other.children().size()) {
            return false;
        }
        if (numOfChildren == 0) {
            return true;
        }
        final RListSet<RNode<E>> childrenSelf = children();
        final RListSet<RNode<E>> childrenOther = other.children();
        for (int i=0; i<numOfChildren; i++) {
            if (!childrenSelf.get(i).payloadEqualsDeeply(childrenOther.get(i))) {
                return false;
            }
        }
        return true;
    }

    final void setParent(@Nullable Branch<E> branch) {
        assert parent.getOrNull() != branch;
        final Tree<E> oldTree = getTree();
        parent.set(branch);
        final Tree<E> newTree = branch == null ? null : branch.getTree();
        if (oldTree != newTree) {
            replaceTree(newTree);
        }
    }

    void replaceTree(@Nullable Tree<E> newTree)
    {
        final Tree<E> oldTree = getTree();
        assert oldTree != newTree;
        if (oldTree != null) {
            oldTree.payloads.extract(payload);
        }
        setTree(newTree);
        if (newTree != null) {
            newTree.payloads.inject(payload, this);
        }
    }

    final int getIndex() {
        return (int) txn_get(3 + baseFieldCount);
    }

    final void setIndex(int index) {
        txn_set(index, 3 + baseFieldCount);
    }

    final @Nullable Tree<E> getTree() {
        //noinspection unchecked
        return (Tree<E>) txn_get(1 + baseFieldCount);
    }

    private void setTree(Tree<E> tree) {
        txn_set(tree, 1 + baseFieldCount);
    }

    abstract <TARGET> @NotNull Node<TARGET> mapPayload(@NotNull Function<? super E, TARGET> function);

    /**
     * Returns the node, which lies at given {@code path}. If no node lies at given {@code path} then null is
     * returned. This function is used internally exclusively, so it doesn't expect {@code node == null} nor
     * {@code path == null}, for efficiency reasons.
     * @param node parent (or ancestor) of the node, about which you want to retrieve information.
     * @param path the path, which specifies the node about which you want to retrieve information
     * @param level number of path elements already resolved to reach {@code node}
     * @return node at given path, or null if no such node exists
     */
    static @Nullable <E> Node<E> nodeAtPath(@NotNull final Node<E> node, @NotNull final InternalTreePath path, int level) {
        if (level == path.length()) {
            return node;
        } else {
            if (node.isLeaf()) {
                return null;
            } else {
                final RListSet<Node<E>> childNodes = ((Branch<E>) node).childNodes;
                final int indexInParent = path.indexInParent(level);
                if (indexInParent >= childNodes.size()) {
                    return null;
                } else {
                    return nodeAtPath(childNodes.get(indexInParent), path, 1 + level);
                }
            }
        }
    }
}
