/*
 * Declares the mutating side of a boolean list, returning THIS so calls can be chained. Only the
 * single-value and array-range forms of inject and replaceAt are abstract. The default methods
 * route varargs and RBooleanList arguments into the array-range forms, using the array that
 * BooleanListTrojan.array returns.
 */
package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.iterate.BooleanIterable;
import com.calnolio.base.collection.list.RBooleanList;

import org.jetbrains.annotations.NotNull;

public interface WBooleanListMethods<THIS extends RBooleanListMethods>
		extends RBooleanListMethods {

	@NotNull THIS inject(boolean value);

	@NotNull default THIS inject(boolean... source) {
		return inject(source, 0, source.length);
	}

	@NotNull THIS inject(boolean[] source, int start, int count);

	@NotNull default THIS inject(BooleanIterable other) {
		// A whole RBooleanList takes the bulk range path; any other iterable is added one value at
		// a time.
		if (other instanceof RBooleanList) {
			var array = (RBooleanList) other;
			inject(array, 0, array.size());
		} else {
			other.forEach(this::inject);
		}
		// Unchecked cast, so the implementing class must be the THIS it declares.
		return (THIS) this;
	}

	@NotNull default THIS inject(RBooleanList array, int start, int count) {
		return inject(BooleanListTrojan.array(array), start, count);
	}

	@NotNull THIS replaceAt(int index, boolean value);

	@NotNull default THIS replaceAt(int index, boolean... source) {
		return replaceAt(index, source, 0, source.length);
	}

	@NotNull THIS replaceAt(int index, boolean[] source, int start, int count);

	@NotNull default THIS replaceAt(int index, RBooleanList array) {
		return replaceAt(index, array, 0, array.size());
	}

	@NotNull default THIS replaceAt(int index, RBooleanList array, int start, int count) {
		return replaceAt(index, BooleanListTrojan.array(array), start, count);
	}

	THIS clear();

	THIS trim();
}
