/*
 * Zero-element byte list, kept as the single shared INSTANCE that ByteListTrojan returns for empty
 * input. Every read path reports emptiness: size is 0, get always throws, the iterator has no
 * elements and toArray returns one shared zero-length array. It also declares the exported beam
 * info for the IByteList interface, which its own internal beam info names as its parent.
 */
package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class EmptyIByteList extends AbstractIByteList implements IByteList {

    /**
     * Must stay above BEAM_INFO, whose initializer reads it; a forward reference by simple name
     * would not compile.
     */
    public static final BeamInfo<IByteList> BEAM_INFO_I_BYTE_LIST = BeamInfo.ofExported(IByteList.class, 779, 32);
    public static final BeamInfo<EmptyIByteList> BEAM_INFO = BeamInfo.ofInternal(EmptyIByteList.class, BEAM_INFO_I_BYTE_LIST, 779, 4701);
    public static final EmptyIByteList INSTANCE = new EmptyIByteList();

    private EmptyIByteList() {
    }

    private static final byte[] bytes = new byte[0];

    @NoSuperJava
    static void $write(EmptyIByteList list, ValueWriter writer) throws IOException {
        // Persists as a zero-length byte array with count 0, the same form the other variants
        // write with their own counts.
        writer.writeByteArray(bytes, 0);
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public byte get(int index) {
        throw new IndexOutOfBoundsException("list is empty");
    }

    @Override
    public byte[] toArray() {
        // Shared rather than cloned, because a zero-length array holds nothing a caller could
        // change.
        return bytes;
    }

    @Override
    public @NotNull ByteIterator iterator() {
        return new ByteIterator() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public byte next() {
                throw new NoSuchElementException();
            }
        };
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
