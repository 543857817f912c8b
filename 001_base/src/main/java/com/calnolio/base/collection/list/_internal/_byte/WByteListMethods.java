package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.iterate.ByteIterable;
import com.calnolio.base.collection.list.RByteList;

import org.jetbrains.annotations.NotNull;

public interface WByteListMethods<THIS extends RByteListMethods> extends RByteListMethods {

    // mutating methods
    @NotNull
    THIS inject(byte value);

    default @NotNull THIS inject(byte... values) {
        return inject(values, 0, values.length);
    }

    @NotNull
    THIS inject(byte @NotNull [] values, int fromIdx, int length);

    
    default @NotNull THIS inject(@NotNull ByteIterable values) {
        if (values instanceof RByteList) {
            inject((RByteList) values, 0, ((RByteList) values).size());
        } else {
            values.forEach(this::inject);
        }
        return (THIS) this;
    }

    default @NotNull THIS inject(@NotNull RByteList values, int fromIdx, int length) {
        return inject(ByteListTrojan.array(values), fromIdx, length);
    }

    @NotNull
    THIS replaceAt(int idx, byte value);

    default @NotNull THIS replaceAt(int idx, byte... values) {
        return replaceAt(idx, values, 0, values.length);
    }

    @NotNull
    THIS replaceAt(int idx, byte @NotNull [] values, int fromIdx, int length);

    default @NotNull THIS replaceAt(int idx, @NotNull RByteList values) {
        return replaceAt(idx, values, 0, values.size());
    }

    default @NotNull THIS replaceAt(int idx, @NotNull RByteList values, int fromIdx, int length) {
        return replaceAt(idx, ByteListTrojan.array(values), fromIdx, length);
    }

    THIS clear();

    /**
     * Signals that the list will be treated as if read-only and no further modifications are
     * expected.  The list is then likely to optimize its content and memory footprint for
     * read-only access.
     *
     * <p>Subsequent modifications are still be allowed, no exception will be thrown.
     */
    THIS trim();
}
