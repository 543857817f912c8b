/*
 * Concatenates two IoIterables: each iterator drains an iterator of the first, then switches to an
 * iterator of the second and stays there. The switch happens in whichever of hasNext0 or next0
 * first finds the first iterator exhausted. The onFirst flag ensures second.iterator() is
 * requested at most once per iterator.
 */
package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class FollowedByIterableIoIterable<E> extends AbstractIoIterable<E> {

	private final IoIterable<E> first, second;

	public FollowedByIterableIoIterable(IoIterable<E> first, IoIterable<E> second) {
		this.first = first;
		this.second = second;
	}

	@Override
	protected @NotNull AbstractIoIterator<E> iterator0() {
		return new AbstractIoIterator<E>() {

			private boolean onFirst = true;

			private IoIterator<E> iterator = first.iterator();

			@Override
			public boolean hasNext0() throws IOException {
				if (iterator.hasNext()) {
					return true;
				}
				// For example, with first empty and second holding x, the first hasNext0 switches
				// over and reports true for x.
				if (onFirst) {
					iterator = second.iterator();
					onFirst = false;
				}
				return iterator.hasNext();
			}

			@Override
			public @NotNull E next0() throws IOException {
				if (!onFirst || iterator.hasNext()) {
					return iterator.next();
				} else {
					iterator = second.iterator();
					onFirst = false;
					return iterator.next();
				}
			}

		};
	}

}
