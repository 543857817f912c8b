package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;

/**
 * Class to wrap iterables and return instances of {@link IoIterator} from this
 *
 * @param <E> Element Type from Iterator to Iterable
 */
public final class WrappingIoIterable<E> extends AbstractIoIterable<E> {


	private final ObjectIterable<E> source;

	public WrappingIoIterable(final ObjectIterable<E> source) {
		this.source = source;
	}

	public WrappingIoIterable(final Closeable closeable, final ObjectIterable<E> source) {
		super(closeable);
		this.source = source;
	}

	/**
	 * String representation based on the toString (from abstract class {@link AbstractIoIterable})
	 *
	 * @return the String representation of the underlying {@link ObjectIterable}
	 */
	@Override
	public String toString() {
		return source.toString();
	}

	/**
	 * Returns a new {@link AbstractIoIterator} instance based on the underlying {@link ObjectIterator}
	 * <p>
	 * Implements parent method {@link AbstractIoIterable#iterator0()}
	 *
	 * @return a new instance of {@link AbstractIoIterator}
	 */
	@Override
	@NotNull
	protected AbstractIoIterator<E> iterator0() {
		final ObjectIterator<E> it = source.iterator();
		return new AbstractIoIterator<E>(() -> {
		}) {
			@Override
			public boolean hasNext0() {
				return it.hasNext();
			}

			@Override
			public @NotNull
			E next0() {
				return it.next();
			}
		};
	}
}
