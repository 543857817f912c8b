/*
 * A single shared instance stands for the empty boolean list. It also declares the exported
 * BeamInfo for IBooleanList.
 */
package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.collection.list.IBooleanList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class EmptyIBooleanList extends AbstractRBooleanList implements IBooleanList {
    /**
     * Static fields initialize in textual order. This field must come before BEAM_INFO, which uses
     * it as its parent, or that parent would still be null.
     */
    public static final BeamInfo<IBooleanList> BEAM_INFO_I_BOOLEAN_LIST = BeamInfo.ofExported(IBooleanList.class, 779, 30);
    public static final BeamInfo<EmptyIBooleanList> BEAM_INFO = BeamInfo.ofInternal(EmptyIBooleanList.class, BEAM_INFO_I_BOOLEAN_LIST, 779, 4681);

    public static final EmptyIBooleanList INSTANCE = new EmptyIBooleanList();

    /**
     * A zero-length array has no elements that could change, so one instance serves every caller.
     */
    private static final boolean[] EMPTY = new boolean[0];

    private EmptyIBooleanList() {}

    @NoSuperJava
    static void write(EmptyIBooleanList b, ValueWriter w) throws IOException {
        // Writes the same form as ArrayIBooleanList, an array followed by its length, here with
        // length 0.
        w.writeBooleanArray(EMPTY, 0);
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean get(int index) {
        // Every index throws, because no position is valid.
        throw new IndexOutOfBoundsException("list is empty");
    }

    @Override
    public boolean[] toArray() {
        return EMPTY;
    }

    @Override
    public @NotNull BooleanIterator iterator() {
        // Each call returns a new iterator that reports no elements, and next() throws right away.
        return new BooleanIterator() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public boolean next() {
                throw new NoSuchElementException();
            }
        };
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
