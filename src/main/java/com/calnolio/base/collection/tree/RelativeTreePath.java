/*
 * An index path measured from some node rather than from the tree root, so EMPTY means that node
 * itself. Storage, comparison and serialization come from InternalTreePath. This class adds
 * factories that reuse the shared EMPTY instance, a validating constructor, a reader constructor
 * and its serialization id.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.tree._internal.InternalTreePath;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A RelativeTreePath is like a {@link TreePath}, but relative to a node:
 * {@link #EMPTY} stands for that node itself.
 *
 * @see TreePath#relativePathTo(TreePath)
 * @see TreePath#treePathOf(RelativeTreePath)
 */
public final class RelativeTreePath extends InternalTreePath<RelativeTreePath> {

    public static final BeamInfo<RelativeTreePath> BEAM_INFO
            = BeamInfo.of(RelativeTreePath.class, 779, 3786);


    /**
     * BEAM_INFO is declared above this field because the constructor validates against it during
     * static initialisation.
     */
    public static final RelativeTreePath EMPTY = new RelativeTreePath(IIntList.of());


    /**
     * Both factories return the shared EMPTY for zero indices, so empty relative paths built
     * through of() are one instance.
     */
    public static RelativeTreePath of(int @NotNull ... indices) {
        return indices.length == 0 ? EMPTY : new RelativeTreePath(IIntList.of(indices));
    }

    public static RelativeTreePath of(IIntList all) {
        return all.isEmpty() ? EMPTY : new RelativeTreePath(all);
    }




    /**
     * Every path built from a list is checked against BEAM_INFO before use.
     */
    RelativeTreePath(@NotNull IIntList all) {
        super(all);
        BEAM_INFO.validate(this);
    }


    RelativeTreePath(@NotNull BeamableObjectReader in) throws IOException {
        super(in);
    }

    static void writeTo(RelativeTreePath instance, @NotNull ValueWriter out) throws IOException {
        $write(out, instance);
    }


    @Override public BeamId beamId() { return BEAM_INFO.beamId(); }
}
