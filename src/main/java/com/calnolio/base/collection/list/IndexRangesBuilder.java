package com.calnolio.base.collection.list;

import com.calnolio.base.sugar.Checks;

/**
 * This builder is used to build index ranges from an arbitrary iterable of indexes. The indexes must
 * always ascend and may not overlap, otherwise an exception is thrown. The indexes are grouped to ranges
 * where possible.
 *
 * @see #inject(int...)
 * @see #inject(int)
 */
public final class IndexRangesBuilder {


    /**
     * Creates an index ranges builder to which arbitrary indexes can be injected.
     */
    public static IndexRangesBuilder of() {return new IndexRangesBuilder();}


    private final IListBuilder<IndexRange> builder = IListBuilder.of();


    private int start = -1;

    private int length;

    private int last = -1;


    private IndexRangesBuilder() {}


    /**
     * Calls {@link #inject(int)} with each value.
     */
    public IndexRangesBuilder inject(int... indexes) {
        for (int index : indexes) {
            inject(index);
        }
        return this;
    }


    /**
     * Inject the next index. The index must be greater than the previous one, as only ascending indexes are
     * allowed.
     *
     * @throws IllegalArgumentException when the new index is not greater than the previous one
     */
    public IndexRangesBuilder inject(int index) {
        Checks.checkArgument(index > last, "previous (%s), index (%s)", last, index);
        last = index;
        if (start == -1) {
            start = index;
            length = 1;
        } else if (index == start + length) {
            length += 1;
        } else {
            builder.inject(IndexRange.of(start, length));
            start = index;
            length = 1;
        }
        return this;
    }


    /**
     * Builds the index ranges. If no indexes have been injected, this will return {@link IndexRanges#EMPTY}.
     */
    public IndexRanges build() {
        if (start == -1) {
            return IndexRanges.EMPTY;
        }
        if (length > 0) {
            builder.inject(IndexRange.of(start, length));
        }
        return IndexRanges.of(builder.build());
    }
}
