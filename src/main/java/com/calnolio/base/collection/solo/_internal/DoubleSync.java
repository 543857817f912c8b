/*
 * Keeps two WDouble holders in step: invalidating either copies its get() value into the other,
 * until destroy removes both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WDouble;

final class DoubleSync implements SoloSync {

	private final WDouble first;
	private final WDouble second;
	private final InvalidationListener toSecond;
	private final InvalidationListener toFirst;

	DoubleSync(final WDouble first, final WDouble second) {

		this.first = first;
		this.second = second;

		toSecond = () -> second.set(first.get());
		toFirst = () -> first.set(second.get());

		// Second's value is copied into first before any listener exists, so the starting state
		// comes from second alone.
		toFirst.handleInvalidated();

		first.onInvalid(toSecond);
		second.onInvalid(toFirst);
	}



	@Override public void destroy() {
		first.offInvalid(toSecond);
		second.offInvalid(toFirst);
	}
}
