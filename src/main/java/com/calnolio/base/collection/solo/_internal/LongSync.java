/*
 * Binds two WLong holders both ways through a pair of invalidation listeners, each copying one
 * holder's get() into the other.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WLong;

final class LongSync implements SoloSync {

	private final WLong first;
	private final WLong second;
	private final InvalidationListener toSecond;
	private final InvalidationListener toFirst;

	LongSync(final WLong first, final WLong second) {

		this.first = first;
		this.second = second;

		toSecond = () -> second.set(first.get());
		toFirst = () -> first.set(second.get());

		toFirst.handleInvalidated();

		first.onInvalid(toSecond);
		second.onInvalid(toFirst);
	}



	/**
	 * Removes each listener from the holder it was added to; after this, the two values no longer
	 * follow each other.
	 */
	@Override public void destroy() {
		first.offInvalid(toSecond);
		second.offInvalid(toFirst);
	}
}
