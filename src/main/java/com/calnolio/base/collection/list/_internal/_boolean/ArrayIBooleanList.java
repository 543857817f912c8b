/*
 * Holds two or more booleans in the very array it is given, without copying it. get reads straight
 * from that array. toArray hands back a clone so the caller cannot change the list. Serialization
 * writes the whole array along with its length.
 */
package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.collection.iterate._internal._iterator._boolean.ArrayBooleanIterator;
import com.calnolio.base.collection.list.IBooleanList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ArrayIBooleanList extends AbstractRBooleanList implements IBooleanList {
    public static final BeamInfo<ArrayIBooleanList> BEAM_INFO = BeamInfo.ofInternal(ArrayIBooleanList.class, IBooleanList.BEAM_INFO, 779, 4686);

    /**
     * Package-private so that BooleanListTrojan.array can return this array without a copy.
     */
    final boolean[] values;

    /**
     * Lengths 0 and 1 are covered by EmptyIBooleanList and SingletonBooleanList, which
     * BooleanListTrojan picks before it reaches this constructor.
     */
    ArrayIBooleanList(boolean @NotNull [] values) {
        assert values.length > 1;
        this.values = values;
    }

    @NoSuperJava
    static void write(ArrayIBooleanList _this, ValueWriter w) throws IOException {
        w.writeBooleanArray(_this.values, _this.values.length);
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public boolean get(int index) {
        // An index out of range throws ArrayIndexOutOfBoundsException from the array access.
        return values[index];
    }

    @Override
    public boolean[] toArray() {
        // A clone, so that changes the caller makes never reach the stored values.
        return values.clone();
    }

    @Override
    public @NotNull BooleanIterator iterator() {
        return new ArrayBooleanIterator(values);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
