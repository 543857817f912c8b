/*
 * Keeps two WObject<E> holders in step: invalidating either sets the other from its get(), until
 * destroy detaches both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WObject;

final class ObjectSync<E> implements SoloSync {

	private final WObject<E> first;
	private final WObject<E> second;
	private final InvalidationListener toSecond;
	private final InvalidationListener toFirst;

	ObjectSync(final WObject<E> first, final WObject<E> second) {

		this.first = first;
		this.second = second;

		toSecond = () -> second.set(first.get());
		toFirst = () -> first.set(second.get());

		// Copies second into first while no listener is attached yet, so second decides the shared
		// starting value.
		toFirst.handleInvalidated();

		first.onInvalid(toSecond);
		second.onInvalid(toFirst);
	}



	@Override public void destroy() {
		first.offInvalid(toSecond);
		second.offInvalid(toFirst);
	}
}
