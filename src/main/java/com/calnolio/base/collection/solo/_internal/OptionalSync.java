/*
 * Mirrors two WOptional<E> holders both ways, carrying each value through getOrNull() into the
 * other's set; destroy detaches both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WOptional;

final class OptionalSync<E> implements SoloSync {

	private final WOptional<E> first;
	private final WOptional<E> second;
	private final InvalidationListener toSecond;
	private final InvalidationListener toFirst;

	OptionalSync(final WOptional<E> first, final WOptional<E> second) {

		this.first = first;
		this.second = second;

		toSecond = () -> second.set(first.getOrNull());
		toFirst = () -> first.set(second.getOrNull());

		// Before registration, first takes second's value, so the link starts from second and this
		// copy reaches neither of this object's listeners.
		toFirst.handleInvalidated();

		first.onInvalid(toSecond);
		second.onInvalid(toFirst);
	}



	@Override public void destroy() {
		first.offInvalid(toSecond);
		second.offInvalid(toFirst);
	}
}
