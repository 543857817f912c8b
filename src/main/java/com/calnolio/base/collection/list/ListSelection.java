/*
 * Immutable value for a selection in a list: a leading index plus the IndexRanges of all selected
 * indices, where a leading index of -1 with empty ranges means nothing is selected. Every
 * instance, whether built by the factories or read from a beam stream, is checked through
 * BEAM_INFO by validationError, which rejects a leading index below -1 or outside the ranges.
 * apply turns a ListChangeEvent into a new selection and hands the index arithmetic to
 * ListSelectionSugar. write and the reader constructor serialize the two fields in the same order.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list._internal._object.ListSelectionSugar;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A list selection defines a subset of elements in a list. A selection consists of
 * a leading index and optional additional trailing indices
 */
public final class ListSelection extends FacelessBeamableValue {

    /**
     * Registers validationError as the check that validate runs. This field must stay declared
     * above EMPTY: static fields initialize in source order, and EMPTY's constructor calls
     * BEAM_INFO.validate, which would hit a null field if the order were swapped.
     */
    public static final BeamInfo<ListSelection> BEAM_INFO = BeamInfo.of(ListSelection.class, 779, 4537)
            .check(ListSelection::validationError)
            .build();

    /**
     * Shared empty selection; read and apply return this instance instead of building new empty
     * ones.
     */
    public static final ListSelection EMPTY = new ListSelection(-1, IndexRanges.EMPTY);

    /**
     * Selects a single index; an index below -1 fails validation in the constructor.
     */
    public static ListSelection of(int index) {
        return new ListSelection(index, IndexRanges.of(index));
    }

    /**
     * The leading index must lie in one of the given ranges, or validation rejects the selection.
     */
    public static ListSelection of(int leadingIndex, @NotNull IndexRanges indices) {
        return new ListSelection(leadingIndex, indices);
    }

    private final int leadingIndex;
    @NotNull
    private final IndexRanges ranges;

    private ListSelection(int leadingIndex, @NotNull IndexRanges ranges) {
        this.leadingIndex = leadingIndex;
        this.ranges = ranges;
        // Runs validationError on the finished fields, so no instance that breaks the selection
        // rules escapes the constructor.
        BEAM_INFO.validate(this);
    }

    /**
     * Returns true if no index is selected at all.
     */
    public boolean isEmpty() {
        // Only -1 marks emptiness; validation guarantees the ranges are empty too in that case.
        return leadingIndex == -1;
    }

    /**
     * Returns true if at least one index is selected at all.
     */
    public boolean isPresent() {
        return !isEmpty();
    }

    /**
     * Returns the leading index of the selection. Requires that the selection is not empty.
     */
    public int leadingIndex() {
        // The stored -1 of an empty selection is never handed out; callers must check isPresent
        // first.
        Checks.checkState(isPresent());
        return leadingIndex;
    }

    public IndexRanges ranges() {
        return ranges;
    }

    public int first() {
        return ranges.first();
    }

    public int last() {
        return ranges.last();
    }

    /**
     * Returns the element at the leading index in the given list. Requires that the selection is not empty.
     */
    @NotNull
    public <E> E leadingElement(RList<E> list) {
        Checks.checkState(isPresent());
        return list.get(leadingIndex);
    }

    /**
     * Returns an iterable of elements in the given list, as defined by the indices of this selection.
     */
    public <E> ObjectIterable<E> elements(RList<E> list) {
        // An empty selection yields an empty iterable without reading the list.
        if (isEmpty()) {
            return ObjectIterable.of();
        }
        // Each selected index is looked up with list.get, so every index must be valid for the
        // given list.
        return ranges.mapToObject(list::get);
    }

    /**
     * Returns an updated list selection that matches the given list change event.
     */
    public ListSelection apply(ListChangeEvent<?> event) {
        // An empty selection stays empty whatever the event, so no event type is examined.
        if (isEmpty()) {
            return this;
        }

        switch (event.type()) {
            // Insertions, removals, reversal, reordering and moves shift indices, so these cases
            // delegate to ListSelectionSugar with the event data that describes the shift.
            case INJECT:
                return ListSelectionSugar.applyInject(this, event.index(), event.newElements().size());
            case EXTRACT:
                return ListSelectionSugar.applyExtract(this, IndexRanges.of(event.oldIndices()));
            case REVERSE:
                return ListSelectionSugar.applyReverse(this, event.source().size());
            case ORDER:
                return ListSelectionSugar.applyOrder(this, event.newIndices());
            case MOVE:
                return ListSelectionSugar.applyMove(this, event.oldIndex(), event.newIndex(), event.length());
            // Replacing or updating elements leaves positions unchanged, so the same selection is
            // kept.
            case REPLACE:
            case UPDATE_ELEMENT:
                return this;
            // After a clear or reset no old index is meaningful, so the selection becomes empty.
            case CLEAR:
            case RESET:
                return EMPTY;
        }
        // Reached only for an event type that no case above handles.
        throw new ShouldNeverHappenException();
    }

    @Override
    public String toString() {
        // For example, leading index 3 gives "3 " followed by the ranges' own text; an empty
        // selection starts with "-1 ".
        return leadingIndex + " " + ranges.toString();
    }

    @NoSuperJava
    private ListSelection(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Fields are read in the order write emits them, the int leading index first and then the
        // ranges.
        ValueReader in = reader.position("leadingIndex");
        leadingIndex = in.readInt();
        ranges = in.readBeamable(IndexRanges.class);
        // Data read from a stream passes the same validationError check as the factory methods.
        reader.validate(this, BEAM_INFO);
    }

    @NoSuperJava
    @NotNull
    static ListSelection read(BeamableObjectReader reader) throws IOException {
        ListSelection selection = new ListSelection(reader);
        // Maps every empty selection read from a stream to the shared EMPTY instance.
        return selection.isEmpty() ? EMPTY : selection;
    }

    @NoSuperJava
    static void write(ListSelection selection, ValueWriter out) throws IOException {
        // The order of the int and then the ranges must match the reader constructor.
        out.writeInt(selection.leadingIndex).writeBeamable(selection.ranges);
    }

    @Override
    @NoSuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    @NoSuperJava
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison; with equal fields and ranges two selections are equal, matching
        // hashCode below.
        if (o == null || this.getClass() != o.getClass()) return false;
        ListSelection that = (ListSelection)o;
        if (this.leadingIndex != that.leadingIndex) return false;
        if (!this.ranges.equals(that.ranges)) return false;
        return true;
    }

    @Override
    @NoSuperJava
    public int hashCode() {
        return Objects.hash(leadingIndex, ranges);
    }

    /**
     * Returns null when the selection is valid and an error message otherwise.
     */
    private String validationError() {
        // For example, a leading index of -2 is rejected here.
        if (leadingIndex < -1) {
            return "negative leadingIndex not allowed";
        }
        if (leadingIndex == -1) {
            // A selection with no leading index may not select anything, so -1 with any range is
            // rejected.
            if (!ranges.isEmpty()) {
                return "indices are not allowed without leadingIndex, indices=" + ranges;
            }
            return null;
        }
        boolean contained = false;
        // Scans all ranges without stopping early; a single range containing the leading index is
        // enough.
        for (IndexRange indexRange : ranges.ranges) {
            contained |= indexRange.contains(leadingIndex);
        }

        if (!contained) {
            return "leadingIndex must be contained in indices, leadingIndex=" + leadingIndex + ", indices=" + ranges;
        }
        return null;
    }
}
