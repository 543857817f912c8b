/*
 * Single shared empty int list: size is 0, get always throws, the iterator yields nothing, and
 * writeList beams a zero-length array. It also declares the exported BeamInfo for the IIntList
 * interface, on which its own internal BeamInfo is based.
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class EmptyIIntList extends AbstractRIntList implements IIntList {

    public static final BeamInfo<IIntList> BEAM_INFO_I_INT_LIST = BeamInfo.ofExported(IIntList.class, 779, 0x22);
    public static final BeamInfo<EmptyIIntList> BEAM_INFO = BeamInfo.ofInternal(EmptyIIntList.class, EmptyIIntList.BEAM_INFO_I_INT_LIST, 779, 4709);
    /**
     * The only instance, since the constructor is private; IntListTrojan returns it for every
     * zero-length request.
     */
    public static final EmptyIIntList INSTANCE = new EmptyIIntList();

    /**
     * Shared by toArray and writeList; a zero-length array has no content to alter, so one
     * instance serves every caller.
     */
    private static final int[] EMPTY_ARRAY = new int[0];

    private EmptyIIntList() {
    }

    @NoSuperJava static void writeList(EmptyIIntList list, ValueWriter writer) throws IOException {
        writer.writeIntArray(EMPTY_ARRAY, 0);
    }

    @Override public int size() {
        return 0;
    }

    /**
     * Every index, including 0, is out of range for this list.
     */
    @Override public int get(int index) {
        throw new IndexOutOfBoundsException("list is empty");
    }

    @Override public int[] toArray() {
        return EMPTY_ARRAY;
    }

    @Override public @NotNull IntIterator iterator() {
        // A fresh iterator per call: hasNext is always false, and next always throws
        // NoSuchElementException.
        return new IntIterator() {

            @Override public boolean hasNext() {
                return false;
            }

            @Override public int next() {
                throw new NoSuchElementException();
            }
        };
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
