/*
 * Immutable list over a double array of two or more elements. DoubleListTrojan creates it only for
 * counts of two or more and uses the empty or singleton list for smaller counts.
 */
package com.calnolio.base.collection.list._internal._double;

import com.calnolio.base.collection.iterate.DoubleIterator;
import com.calnolio.base.collection.iterate._internal._iterator._double.ArrayDoubleIterator;
import com.calnolio.base.collection.list.IDoubleList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ArrayIDoubleList extends AbstractRDoubleList implements IDoubleList {
    public static final BeamInfo<ArrayIDoubleList> BEAM_INFO = BeamInfo.ofInternal(ArrayIDoubleList.class,
            IDoubleList.BEAM_INFO, 779, 0x1261);
    /**
     * Kept without copying, so DoubleListTrojan.array can return it directly; nothing in this
     * class changes it.
     */
    final double[] values;

    ArrayIDoubleList(double @NotNull [] values) {
        assert values.length > 1;
        this.values = values;
    }

    @NoSuperJava
    static void writeContent(ArrayIDoubleList _this, ValueWriter out) throws IOException {
        out.writeDoubleArray(_this.values, _this.values.length);
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public double get(int index) {
        // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException, which is a kind of
        // IndexOutOfBoundsException.
        return values[index];
    }

    @Override
    public double[] toArray() {
        // Clones, so callers can change the result without touching the list.
        return values.clone();
    }

    @Override
    @NotNull
    public DoubleIterator iterator() {
        return new ArrayDoubleIterator(values);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
