/*
 * Links two WBoolean holders so a change in either is copied into the other, until destroy
 * detaches both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WBoolean;

final class BooleanSync implements SoloSync {

	private final WBoolean first;
	private final WBoolean second;
	private final InvalidationListener toSecond;
	private final InvalidationListener toFirst;

	BooleanSync(final WBoolean first, final WBoolean second) {

		this.first = first;
		this.second = second;

		toSecond = () -> second.set(first.isTrue());
		toFirst = () -> first.set(second.isTrue());

		// Seeds first from second before either listener is attached, so this copy cannot trigger
		// toSecond; second's value wins.
		toFirst.handleInvalidated();

		first.onInvalid(toSecond);
		second.onInvalid(toFirst);
	}



	@Override public void destroy() {
		first.offInvalid(toSecond);
		second.offInvalid(toFirst);
	}
}
