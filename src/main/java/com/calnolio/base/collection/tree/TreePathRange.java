/*
 * One or more sibling TreePaths, held as a parent path plus a range of child indices, read as
 * TreePaths through iteration, first() and last(). When the parent is EMPTY the range stands for
 * the root alone and must be exactly 0..0, a rule invalidReason enforces on construction and on
 * reading. Factories and read() map that case to the shared ROOT instance. Serialization writes
 * the parent path and then the range, and the reader consumes them in that same order.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.list.IndexRange;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A TreePathRange represents 1 or many {@link TreePath TreePaths}.
 * A TreePathRange is a {@link #pathToParent pathToParent} and an {@link IndexRange IndexRange}.
 * E.g. the TreePathRange with pathToParent {@code [0,2]} and range {@code 1..2} would contain 2
 * {@link TreePath TreePaths}: {@code [0,2,1]} and {@code [0,2,2]}.
 */
public final class TreePathRange extends FacelessBeamableValue implements ObjectIterable<TreePath> {

    /**
     * Every instance, built or read, is checked with invalidReason.
     */
    public static final BeamInfo<TreePathRange> BEAM_INFO
            = BeamInfo.of(TreePathRange.class, 779, 4541)
            .check(TreePathRange::invalidReason).build();


    
    /**
     * An EMPTY parent with index 0 stands for the root path [0]; it is defined after BEAM_INFO
     * because the constructor validates.
     */
    public static final TreePathRange ROOT = new TreePathRange(TreePath.EMPTY, IndexRange.of(0));


    public final @NotNull TreePath pathToParent;
    public final @NotNull IndexRange indexRange;

    // ----- Constructors -----
    
    public static TreePathRange of(@NotNull final TreePath parent, final int singleChildIndex) {
        return of(parent, IndexRange.of(singleChildIndex));
    }

    public static TreePathRange of(@NotNull final TreePath parent, final int firstChildIndex, final int lastChildIndex) {
        // The inclusive end is turned into a count: first 1 and last 2 give 2 - 1 + 1 = 2
        // children.
        return of(parent, IndexRange.of(firstChildIndex, lastChildIndex - firstChildIndex + 1));
    }

    public static TreePathRange of(@NotNull final TreePath pathToParent, @NotNull final IndexRange indexRange) {
        // The root-only range is mapped to the shared ROOT; any other range with an EMPTY parent
        // fails validation in the constructor.
        return pathToParent.isEmpty() && indexRange.isSingleIndex() && indexRange.first() == 0
                ? ROOT
                : new TreePathRange(pathToParent, indexRange);
    }

    private TreePathRange(@NotNull final TreePath pathToParent, @NotNull final IndexRange indexRange) {
        this.pathToParent = pathToParent;
        this.indexRange = indexRange;
        BEAM_INFO.validate(this);
    }

    @NoSuperJava 
    private TreePathRange(@NotNull final BeamableObjectReader in) throws IOException {
        super(in);
        // The fields are read in the order writeTo writes them, parent path first, and then
        // validated like constructed instances.
        final ValueReader val = in.position("pathToParent");
        this.pathToParent = val.readBeamable(TreePath.class);
        this.indexRange = val.readBeamable(IndexRange.class);
        in.validate(this, BEAM_INFO);
    }

    @NoSuperJava
    static @NotNull TreePathRange read(@NotNull final BeamableObjectReader in) throws IOException {
        final TreePathRange instance = new TreePathRange(in);
        // Replacing an equal instance with ROOT keeps a single root range after reading.
        return instance.equals(ROOT) ? ROOT : instance;
    }

    @NoSuperJava
    static void writeTo(TreePathRange instance, @NotNull ValueWriter out) throws IOException {
        // This order must match the reading constructor.
        out.writeBeamable(instance.pathToParent)
           .writeBeamable(instance.indexRange);
    }



    // ----- operations -----
    
    public boolean contains(@NotNull final TreePath parent, final int childIndex) {
        // The parent must match exactly, so a range under [0,2] does not contain children of
        // [0,2,1].
        return pathToParent.equals(parent) && indexRange.contains(childIndex);
    }
    
    public boolean contains(@NotNull final TreePath path) {
        if (path.isEmpty()) return false;
        // The root path [0] has no parent path, so it is tested against an EMPTY parent and only a
        // root range contains it. Other paths split into parent and last index, so [0,2,1] checks
        // child 1 under [0,2].
        if(path.isRoot()) return contains(TreePath.EMPTY, path.first());
        return contains(path.parent(), path.last());
    }


    public boolean isSingleTreePath(){ return indexRange.isSingleIndex(); }


    @Override
    public @NotNull TreePath first() {
        return pathAt(indexRange.first());
    }

    public TreePath last() {
        return pathAt(indexRange.last());
    }


    @Override
    public @NotNull ObjectIterator<TreePath> iterator() {
        return new AbstractObjectIterator<>() {
            // Each iterator walks its own copy of the index iterator, so several iterations can
            // run independently.
            private final IntIterator indices = indexRange.iterator();

            @Override
            public boolean hasNext() {
                return indices.hasNext();
            }
            
            @Override
            protected @NotNull TreePath provideNext() {
                return pathAt(indices.next());
            }
        };
    }




    @Override
    public String toString() {
        // Prints the inclusive first and last child index after the parent path.
        return pathToParent + " " + indexRange.first() + ".." + indexRange.last();
    }



    // ----- implementation -----
    
    @NoSuperJava
    @Override public BeamId beamId() { return BEAM_INFO.beamId(); }

    @NoSuperJava
    @Override public boolean equals(final Object o) {
        // Equality is by value over both fields, and hashCode uses the same two fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        final TreePathRange that = (TreePathRange) o;

        return pathToParent.equals(that.pathToParent)
                && indexRange.equals(that.indexRange);
    }

    @NoSuperJava
    @Override public int hashCode() {
        return Objects.hash(pathToParent, indexRange);
    }

    private String invalidReason() {
        // Returns null when valid; the only rule is that an EMPTY parent allows nothing but the
        // single index 0.
        if (pathToParent.isEmpty()
                && (indexRange.first() != 0 || !indexRange.isSingleIndex()))
            return "range must be 0..0 for pathToParent == EMPTY";
        return null;
    }


    private TreePath pathAt(final int index) {
        // An EMPTY parent always means the root, which validation limits to index 0. Otherwise the
        // index is appended, so parent [0,2] and index 1 give [0,2,1].
        if (pathToParent.isEmpty()) {
            assert index == 0;
            return TreePath.ROOT;
        }

        return pathToParent.treePathOf(index);
    }


    private static IOException passThrough(IOException e) { return e; }
}
