package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.iterate.BooleanIterable;
import com.calnolio.base.collection.list.RBooleanList;

import org.jetbrains.annotations.NotNull;

public interface WBooleanListMethods<THIS extends RBooleanListMethods> extends RBooleanListMethods {

    // mutating methods
    @NotNull
    THIS inject(boolean value);

    default @NotNull THIS inject(boolean... values) {
        return inject(values, 0, values.length);
    }

    @NotNull
    THIS inject(boolean @NotNull [] values, int fromIdx, int length);

    
    default @NotNull THIS inject(@NotNull BooleanIterable values) {
        if (values instanceof RBooleanList) {
            inject((RBooleanList) values, 0, ((RBooleanList) values).size());
        } else {
            values.forEach(this::inject);
        }
        return (THIS) this;
    }

    default @NotNull THIS inject(@NotNull RBooleanList values, int fromIdx, int length) {
        return inject(BooleanListTrojan.array(values), fromIdx, length);
    }

    @NotNull
    THIS replaceAt(int idx, boolean value);

    default @NotNull THIS replaceAt(int idx, boolean... values) {
        return replaceAt(idx, values, 0, values.length);
    }

    @NotNull
    THIS replaceAt(int idx, boolean @NotNull [] values, int fromIdx, int length);

    default @NotNull THIS replaceAt(int idx, @NotNull RBooleanList values) {
        return replaceAt(idx, values, 0, values.size());
    }

    default @NotNull THIS replaceAt(int idx, @NotNull RBooleanList values, int fromIdx, int length) {
        return replaceAt(idx, BooleanListTrojan.array(values), fromIdx, length);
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
