package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a contiguous index range, which is a series of consecutive indexes described by the index
 * of the first element of the range and the length of the range. Note that the first element may be
 * any position of zero or greater, which means that element indexes don't have to start at zero.
 * <p>
 * The iterator of this iterable will iterate over all indexes of this range.
 */
public final class IndexRange extends FacelessBeamableValue implements IntIterable {


    /**
     * Convenience method, calls {@link #of(int, int)} with a length of 1.
     */
    public static IndexRange of(int first) {return of(first, 1);}


    public static IndexRange of(int first, int length) {return new IndexRange(first, length);}


    public static final BeamInfo<IndexRange> BEAM_INFO = BeamInfo.of(IndexRange.class, 779, 4642)

            .check(range -> range.first >= 0 && range.length > 0 ? null : //
                    "illegal first or length, was " + range.first + ", " + range.length)

            .build();


    private final int first;

    private final int length;


    @NoSuperJava
    private IndexRange(int first, int length) {
        this.first = first;
        this.length = length;
        BEAM_INFO.validate(this);
    }


    @NoSuperJava
    IndexRange(BeamableObjectReader reader) throws IOException {
        super(reader);
        ValueReader fieldReader = reader.position("first");
        first = fieldReader.readInt();
        length = fieldReader.readInt();
        reader.validate(this, BEAM_INFO);
    }


    @NoSuperJava
    static void writeRange(IndexRange range, ValueWriter writer) throws IOException {
        writer //
                .writeInt(range.first) //
                .writeInt(range.length);
    }


    /**
     * Checks if this range contains the specified index.
     */
    public boolean contains(int index) {return index >= first && index < first + length;}


    /**
     * Returns the index of the first element in this range.
     */
    @Override
    public int first() {return first;}


    /**
     * Returns the number of elements in this range.
     */
    public int length() {return length;}


    /**
     * Checks if this range covers a single element, i.e. its length is 1.
     */
    public boolean isSingleIndex() {return length == 1;}


    /**
     * Returns the position of the last element in this range.
     */
    public int last() {return first + length - 1;}


    @NotNull
    @Override
    public IntIterator iterator() {
        return new IntIterator() {

            private int index;


            @Override
            public boolean hasNext() {return index < length;}


            @Override
            public int next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return first + index++;
            }
        };
    }


    @Override
    public String toString() {
        return first + ".." + last();
    }


    @NoSuperJava
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }


    @NoSuperJava
    @Override
    public boolean equals(Object o) {
        if (this == o) {return true;}
        if ((o == null) || (getClass() != o.getClass())) {return false;}
        IndexRange that = (IndexRange) o;
        return (first == that.first) && (length == that.length);
    }


    @NoSuperJava
    @Override
    public int hashCode() {
        return Objects.hash(first, length);
    }
}
