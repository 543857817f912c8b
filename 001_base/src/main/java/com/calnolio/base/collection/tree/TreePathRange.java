/*
 * Represents a run of sibling tree paths as a parent path plus an index range, and serializes it
 * as a beamable value. Instances are validated on construction and on reading. The factories and
 * read return the shared ROOT instance for the one valid range under an empty parent. Iteration,
 * first and last turn indices into paths through pathAt.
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
 * A range of sibling {@link TreePath TreePaths} below a common parent path.
 * If the parent path is empty, the only valid range is 0..0, which denotes the root.
 */
public final class TreePathRange extends FacelessBeamableValue
implements ObjectIterable<@NotNull TreePath> {
    /**
     * The check hook ties invalidReason to BEAM_INFO, which both constructors call after the
     * fields are set.
     */
    public static final BeamInfo<TreePathRange> BEAM_INFO = BeamInfo.of(TreePathRange.class,779,4541)
            .check(TreePathRange::invalidReason).build();

    public static final TreePathRange ROOT = new TreePathRange(TreePath.EMPTY,IndexRange.of(0));

    @NotNull public final TreePath pathToParent;
    @NotNull public final IndexRange indexRange;

    public static TreePathRange of(@NotNull TreePath pathToParent, int index) {
        return of(pathToParent,IndexRange.of(index));
    }

    public static TreePathRange of(@NotNull TreePath pathToParent, int indexStart, int indexEnd) {
        return of(pathToParent,IndexRange.of(indexStart,indexEnd));
    }

    public static TreePathRange of(@NotNull TreePath pathToParent, @NotNull IndexRange range) {
        // Returns the shared ROOT for the root range, so that case never allocates; any other
        // range under an empty parent is rejected by invalidReason during validation.
        return pathToParent.isEmpty() && range.isSingleIndex() && range.first() == 0
            ? ROOT
            : new TreePathRange(pathToParent,range);
    }

    private TreePathRange(@NotNull TreePath pathToParent, @NotNull IndexRange range) {
        this.pathToParent = pathToParent;
        this.indexRange = range;
        BEAM_INFO.validate(this);
    }

    @NoSuperJava private TreePathRange(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Reads pathToParent and then indexRange, the same order that write uses; changing one
        // without the other breaks reading.
        ValueReader r = reader.position("pathToParent");
        pathToParent = r.readBeamable(TreePath.class);
        indexRange = r.readBeamable(IndexRange.class);
        reader.validate(this,BEAM_INFO);
    }

    @NoSuperJava static @NotNull TreePathRange read(BeamableObjectReader reader) throws IOException {
        var treePathRange = new TreePathRange(reader);
        // Maps an equal deserialized value to ROOT, matching what the factories return.
        return treePathRange.equals(ROOT) ? ROOT : treePathRange;
    }

    @NoSuperJava static void write(TreePathRange self, ValueWriter writer) throws IOException {
        writer
            .writeBeamable(self.pathToParent)
            .writeBeamable(self.indexRange);
    }

    public boolean contains(@NotNull TreePath parentPath, int index) {
        return pathToParent.equals(parentPath) && indexRange.contains(index);
    }

    public boolean contains(@NotNull TreePath treePath) {
        // An empty path lies in no range. A root-level path is checked against the empty parent
        // with its first index, and any deeper path against its parent with its last index. For
        // example, with indices 1..3 below parent P, P's child at index 2 is contained, while
        // index 4 or a child of another parent is not.
        if (treePath.isEmpty()) {
            return false;
        } else {
            if (treePath.isRoot()) {
                return contains(TreePath.EMPTY,treePath.first());
            } else {
                return contains(treePath.parent(),treePath.last());
            }
        }
    }

    public boolean isSingleTreePath() {
        return indexRange.isSingleIndex();
    }

    @Override public @NotNull TreePath first() {
        return pathAt(indexRange.first());
    }

    public TreePath last() {
        return pathAt(indexRange.last());
    }

    @Override public @NotNull ObjectIterator<TreePath> iterator() {
        return new AbstractObjectIterator<>() {
            // Walks the indices in IndexRange order and builds each path on demand.
            private final IntIterator indices = indexRange.iterator();

            @Override public boolean hasNext() {
                return indices.hasNext();
            }

            @Override protected @NotNull TreePath provideNext() {
                return pathAt(indices.next());
            }
        };
    }

    @Override public String toString() {
        // Prints the parent path and the inclusive first..last indices, such as a parent path
        // followed by 1..3.
        return pathToParent + " " + indexRange.first() + ".." + indexRange.last();
    }

    @NoSuperJava @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NoSuperJava @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TreePathRange that = (TreePathRange) o;
        return pathToParent.equals(that.pathToParent) && indexRange.equals(that.indexRange);
    }

    @NoSuperJava @Override public int hashCode() {
        return Objects.hash(pathToParent,indexRange);
    }

    private String invalidReason() {
        // Returns null for a valid range; otherwise returns the message that validation reports.
        if (pathToParent.isEmpty() && (indexRange.first() != 0 || !indexRange.isSingleIndex())) {
            return "range must be 0..0 for pathToParent == EMPTY";
        } else return null;
    }

    /** The tree path of the child at the given index below the parent path. */
    private TreePath pathAt(int index) {
        if (pathToParent.isEmpty()) {
            // Validation allows only index 0 under an empty parent, and that index denotes the
            // root.
            assert index == 0;
            return TreePath.ROOT;
        } else return pathToParent.treePathOf(index);
    }
}
