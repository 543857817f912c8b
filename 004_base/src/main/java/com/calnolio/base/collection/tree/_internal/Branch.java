package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.RelativeTreePath;
import com.calnolio.base.collection.tree.WBranch;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  A writable tree branch node.
 *
 *  @param <E> The payload type
 */

public final class Branch<@NotNull E> extends Node<E> implements WBranch<E>
{

    /**
     * Standard constructor for an empty branch node. The payload element is passed along
     * to the constructor of {@link Node}, and the children list is initially empty.
     */
    public Branch(@NotNull E payload)
    {
        super(payload);
        children = new Children<>(this);

        BEAM_INFO.validate(this);
    }


    /**
     * Constructor specifying the initial children of the new branch node
     */
    public Branch(@NotNull E payload, @NotNull ObjectIterable<WNode<E>> initialChildren)
    {
        super(payload);
        children = new Children<>(this, initialChildren);

        BEAM_INFO.validate(this);
    }


    /**
     *  Constructor used to transmute the payload element. {@code children} initially holds a
     * transmuted copy of the source value's children.
     */

    <S> Branch(
        @NotNull Branch<@NotNull S> source, @NotNull Function<? super@NotNull S, @NotNull E> transmuter)
    {
        super(transmuter.apply(source.payload()));
        children = new Children<>(this, source.children, transmuter);

        BEAM_INFO.validate(this);
    }


    /** The beam info of this class. */
    public static final BeamInfo<Branch> BEAM_INFO =
        BeamInfo.ofInternal(Branch.class, WBranch.BEAM_INFO, 0x30b, 0x1280)
            .check(v -> v.children.checkChange(v)).build();

    public Branch(@NotNull BeamableObjectReader reader, GenericReader[] generics)
        throws IOException
    {
        super(reader, generics);

        children = reader.position("children").readBeamable(Children.class, generics);

        reader.validate(this, BEAM_INFO);
    }


    static void write(Branch<?> value, ValueWriter writer, GenericWriter<?>[] generics)
        throws IOException
    {
        Node.write(value, writer, generics);
        writer.writeBeamable(value.children, generics);
    }


    private static final int fieldCount = Node._txn_staticFieldCount();

    final Children<@NotNull E> children;


    /**
     * {@inheritDoc}  The returned {@link Reason} instance might describe
     *   <ol>
     *   <li>{@link Reason#CANNOT_INJECT_A_NODE_TWICE}</li>
     *   <li>{@link Reason#CANNOT_INJECT_MYSELF}</li>
     *   <li>{@link Reason#CANNOT_INJECT_A_NODE_AND_ITS_DESCENDANT}</li>
     *   <li>{@link Reason#CANNOT_INJECT_MY_CHILD}</li>
     *   <li>{@link Reason#CANNOT_INJECT_ROOT_OF_TREE}</li>
     *   <li>{@link Reason#CANNOT_INJECT_MY_ANCESTOR}</li>
     *   </ol>
     */
    @Nullable
    @Override
    public Reason testInject(ObjectIterable<? extends RNode<E>> nodesToInject)
    {
        return findInvalidReason(nodesToInject, /* testsForReset= */ false);
    }

    /**
     * {@inheritDoc} The returned {@link Reason} instance might describe
     * <ol>
     * <li>{@link Reason#CANNOT_INJECT_A_NODE_TWICE}</li>
     * <li>
     * {@link Reason#CANNOT_INJECT_MYSELF}</li>
     * <li>{@link Reason#CANNOT_INJECT_A_NODE_AND_ITS_DESCENDANT}</li>
     * <li>{@link Reason#CANNOT_INJECT_ROOT_OF_TREE}</li>
     * <li>{@link Reason#CANNOT_INJECT_MY_ANCESTOR}</li>
     * </ol>
     */
    @Nullable
    @Override
    public Reason testReset(ObjectIterable<? extends RNode<E>> children)
    {
        return findInvalidReason(children, /* testsForReset= */ true);
    }


    @Override
    public Object _getFieldValue(int index)
    {
        if (index < fieldCount)
            return super._getFieldValue(index);
        else if (index - fieldCount == 0)
            return children;
        else
            throw new IllegalStateException("unknown field index '" + index + "' in " + getClass());
    }

    @Override
    public void _setFieldValue(int index, Object value)
    {
        if (index < fieldCount)
            super._setFieldValue(index, value);
        else if (index - fieldCount == 0)
            throw new IllegalStateException("can't change final field 'children'");
        else
            throw new IllegalStateException("unknown field index '" + index + "' in " + getClass());
    }


    @NotNull
    @Override
    public WListSet<RNode<E>> children()
    {
        return (WListSet) children;
    }

    @NotNull
    @Override
    public WListSet<WNode<E>> wChildren()
    {
        return (WListSet<WNode<E>>) (WListSet) children;
    }


    @Override
    @NotNull
    public ObjectIterable<RNode<E>> descendants()
    {
        //  check if we have descendants at all
        for (RNode<E> child : children())
            if (child.children().isPresent())
                return children().flatMap(this::descendantsMapper);

        return children();
    }

    @Override
    @NotNull
    public WNode<E> descendant(@NotNull RelativeTreePath path)
    {
        final @Nullable Node<E> descendant = find(this, path, 0);
        if (descendant == null)
            throw new NoSuchElementException();

        return descendant;
    }


    @Override
    public boolean contains(@NotNull RelativeTreePath path)
    {
        return find(this, path, 0) != null;
    }


    @Override
    @NotNull
    public WListSet<E> createPayloadChildren(
        @NotNull Function<@NotNull E, WNode<@NotNull E>> payloadNodeFactory,
        @NotNull Consumer<@NotNull E> payloadDeleter)
    {
        return new NodeListSetView<>(children, payloadNodeFactory).
            onListWillChange(e -> e.oldElements().forEach(payloadDeleter));
    }


    /** Returns the underlying beam id  object. */
    @Override
    public BeamId beamId()
    {
        return BEAM_INFO.beamId();
    }


    //  internal methods

    @Override
    void changeTree(@Nullable Tree<@NotNull E> tree)
    {
        super.changeTree(tree);

        this.children.forEach(child -> child.changeTree(tree));
    }

    @Override
    @NotNull
     <TARGET> Node<TARGET> map(
        @NotNull Function<? super@NotNull E, @NotNull TARGET> transmuter)
    {
        return new Branch<>(this, transmuter);
    }

    /** Maps a child to itself if it is a leaf, or to itself followed by its descendants. */
    private ObjectIterable<RNode<E>> descendantsMapper(RNode<E> child)
    {
        if (child.children().isEmpty())
            return ObjectIterable.of(child);

        return child.descendants().headedBy(child);
    }


    /**
     * Private engine method called by both {@link #testInject(ObjectIterable)} and {@link
     * #testReset(ObjectIterable)} methods. Checks all combinations of conditions of
     * instance, parameter, and request type ("inject" or "reset"), and returns the first
     * failing condition (if any).
     */
    @Nullable
    private Reason findInvalidReason(
        ObjectIterable<? extends RNode<E>> nodesToInject, boolean testsForReset)
    {

        final ISet<RNode<E>> ancestors = ISet.ofAll(ancestors());

        //  tests on parameter nodes
        ISet<RNode<E>> parameters = ISet.ofAll(nodesToInject);
        if (parameters.size() < nodesToInject.size())
            return Reason.CANNOT_INJECT_A_NODE_TWICE;

        for (RNode<?> child : nodesToInject)
        {
            if (child == this)
                return Reason.CANNOT_INJECT_MYSELF;

            if (child.hasParent() && child.parent() == this && !testsForReset)
                return Reason.CANNOT_INJECT_MY_CHILD;
            if (ancestors.contains(child))
                return Reason.CANNOT_INJECT_MY_ANCESTOR;
            if (child.hasTree() && child.isRoot())
                return Reason.CANNOT_INJECT_ROOT_OF_TREE;

            for (RNode<?> ancestor : child.ancestors())
                if (parameters.contains(ancestor))
                    return Reason.CANNOT_INJECT_A_NODE_AND_ITS_DESCENDANT;
        }
        return null;
    }
}
