/*
 * Collects long values into a growable list, then passes that list's backing array and current
 * size to an immutable list in one build call. Reads and edits delegate to the wrapped list. Each
 * edit, and build itself, first checks a one-shot flag, so after build any further edit or a
 * second build fails the state check, while size, get and iterator keep working.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.LongIterator;
import com.calnolio.base.collection.list._internal._long.LongListTrojan;
import com.calnolio.base.collection.list._internal._long.WLongListImpl;
import com.calnolio.base.collection.list._internal._long.WLongListMethods;
import com.calnolio.base.sugar.Checks;

import org.jetbrains.annotations.NotNull;

public final class ILongListBuilder implements WLongListMethods<ILongListBuilder> {


    public static ILongListBuilder of() {
        return new ILongListBuilder(0);
    }


    @NotNull
    public static ILongListBuilder ofSize(int size) {
        return new ILongListBuilder(size);
    }


    private final WLongListImpl list;


    /**
     * Starts false and is set only by build; it is never reset, so the builder cannot be reused.
     */
    private boolean built;


    private ILongListBuilder(int size) {
        list = new WLongListImpl(size);
    }


    @Override
    public int size() {
        return list.size();
    }


    @Override
    public long get(int index) {
        return list.get(index);
    }


    @Override
    @NotNull
    public LongIterator iterator() {
        return list.iterator();
    }


    @Override
    @NotNull
    public ILongListBuilder inject(long element) {
        ensureNotBuilt();
        list.inject(element);
        return this;
    }


    @Override
    @NotNull
    public ILongListBuilder inject(long[] elements, int offset, int length) {
        ensureNotBuilt();
        list.inject(elements, offset, length);
        return this;
    }


    @Override
    @NotNull
    public ILongListBuilder replaceAt(int index, long element) {
        ensureNotBuilt();
        list.replaceAt(index, element);
        return this;
    }


    @Override
    @NotNull
    public ILongListBuilder replaceAt(int index, long[] other, int offset, int length) {
        ensureNotBuilt();
        list.replaceAt(index, other, offset, length);
        return this;
    }


    @Override
    public ILongListBuilder sort() {
        ensureNotBuilt();
        list.sort();
        return this;
    }


    @Override
    public ILongListBuilder clear() {
        ensureNotBuilt();
        list.clear();
        return this;
    }


    @Override
    public ILongListBuilder trim() {
        ensureNotBuilt();
        list.trim();
        return this;
    }


    @NotNull
    public ILongList build() {
        ensureNotBuilt();
        // Set before the array is handed on, so any later edit through this builder fails the
        // state check instead of changing the array just passed.
        built = true;
        // The size is passed with the array because only the first size() slots hold elements; the
        // array itself may be longer.
        return LongListTrojan.createILongList(list.array, size());
    }


    private void ensureNotBuilt() {
        Checks.checkState(!built);
    }
}
