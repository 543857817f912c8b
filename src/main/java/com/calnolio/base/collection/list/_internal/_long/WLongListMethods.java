package com.calnolio.base.collection.list._internal._long;

import com.calnolio.base.collection.iterate.LongIterable;
import com.calnolio.base.collection.list.RLongList;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public interface WLongListMethods<THIS extends RLongListMethods> extends RLongListMethods {

	/** Injects the element at the end. */
	@NotNull
	THIS inject(long el);

	/** Injects the elements at the end.
	 * @see #replaceAt
	 */
	@NotNull
	default THIS inject(long... elements) {
		return inject(elements, 0, elements.length);
	}

	/** Injects the elements at the end.
	 * @see #replaceAt
	 */
	@NotNull
	THIS inject(long[] elements, int offset, int count);

	/** Injects the elements at the end.
	 * @see #replaceAt
	 */
	@NotNull
	default THIS inject(LongIterable iterable) {
		if (iterable instanceof RLongList) {
			RLongList list = (RLongList)iterable;
			inject(list, 0, list.size());
		} else {
			iterable.forEach(this::inject);
		}
		return (THIS)this;
	}

    /** Injects the range from {@code list} at the end.
     * @see #inject(long[], int, int)
	 */
	@NotNull
	default THIS inject(@NotNull RLongList list, int offset, int count) {
		return inject(LongListTrojan.array(list), offset, count);
	}


	/** Replaces an element in the list. */
	@NotNull
	THIS replaceAt(int index, long el);

	/** Replaces the elements at {@code dstIndex}.
	 * @see #replaceAt
	 */
	@NotNull
	default THIS replaceAt(int dstIndex, long... elements) {
		return replaceAt(dstIndex, elements, 0, elements.length);
	}

	/** Replaces elements in the list.
	 * @see #inject
	 */
	@NotNull
	THIS replaceAt(int dstIndex, long[] elements, int srcOffset, int count);

	/** Replaces elements in the list.
	 * @see #replaceAt(int, long[], int, int)
	 */
	@NotNull
	default THIS replaceAt(int dstIndex, RLongList list) {
        return replaceAt(dstIndex, list, 0, list.size());
    }
    
	/** Replaces elements in the list.
	 * @see #replaceAt(int, long[], int, int)
	 */
	@NotNull
	default THIS replaceAt(int dstIndex, RLongList list, int srcOffset, int count) {
		return replaceAt(dstIndex, LongListTrojan.array(list), srcOffset, count);
	}


	/** Sortiert die Liste. */
	THIS sort();

	/** Löscht alle Elemente der Liste. */
	THIS clear();

	THIS trim();

}
