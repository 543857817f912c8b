/*
 * Mirrors two WInt holders: when either is invalidated its listener writes its value into the
 * other; destroy unregisters both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WInt;

final class IntSync implements SoloSync {

	private final WInt first;
	private final WInt second;
	private final InvalidationListener toSecond;
	private final InvalidationListener toFirst;

	IntSync(final WInt first, final WInt second) {

		this.first = first;
		this.second = second;

		toSecond = () -> second.set(first.get());
		toFirst = () -> first.set(second.get());

		// The initial sync runs ahead of registration, which makes second the source of the
		// starting value without echoing it back.
		toFirst.handleInvalidated();

		first.onInvalid(toSecond);
		second.onInvalid(toFirst);
	}



	@Override public void destroy() {
		first.offInvalid(toSecond);
		second.offInvalid(toFirst);
	}
}
