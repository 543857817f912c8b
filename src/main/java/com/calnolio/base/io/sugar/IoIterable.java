package com.calnolio.base.io.sugar;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.io.sugar._internal._iterable.AbstractIoIterable;
import com.calnolio.base.io.sugar._internal._iterable.FollowedByElementIoIterable;
import com.calnolio.base.io.sugar._internal._iterable.FollowedByIterableIoIterable;
import com.calnolio.base.io.sugar._internal._iterable.HeadedByElementIoIterable;
import com.calnolio.base.io.sugar._internal._iterable.WrappingIoIterable;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.FilterIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.FlatMapIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.LimitIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.MapIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.MapOrSkipIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.MapWithIndexIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.PeekIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.ReversedIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.SkipIoIterator;
import com.calnolio.base.io.sugar._internal._iterator.SortedIoIterator;

import java.io.Closeable;
import java.io.IOException;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterable whose elements are read with I/O; closing it releases the underlying resource.
 * Most implementations can be iterated over only once.
 *
 * @param <E> type of the elements
 */
public interface IoIterable<E> extends Closeable {

	/** @return a single-use iterable over the elements of {@code source}; closing it does nothing */
	static <E> @NotNull IoIterable<E> of(@NotNull ObjectIterable<E> source) {
		return new WrappingIoIterable<>(source);
	}

	/**
	 * @return an iterator over the elements
	 * @throws IllegalStateException if this can be iterated over only once and already was
	 */
	@NotNull
	IoIterator<E> iterator();

	/** @return a view of the elements matching {@code predicate}; closing it closes this */
	default @NotNull IoIterable<E> filter(@NotNull IoPredicate<? super E> predicate) {
		return new AbstractIoIterable<E>(this) {
			@Override
			protected @NotNull AbstractIoIterator<E> iterator0() { return new FilterIoIterator<>(IoIterable.this.iterator(), predicate); }
		};
	}

	/** @return a view mapping every element with {@code mapper}; closing it closes this */
	default <R> @NotNull IoIterable<R> map(@NotNull IoFunction<? super @NotNull E, @NotNull R> mapper) {
		return new AbstractIoIterable<R>(this) {
			@Override
			protected @NotNull AbstractIoIterator<R> iterator0() { return new MapIoIterator<>(IoIterable.this.iterator(), mapper); }
		};
	}

	/** @return a view mapping every element with {@code mapper}, skipping those it maps to {@code null}; closing it closes this */
	default <R> @NotNull IoIterable<R> mapOrSkip(@NotNull IoFunction<@NotNull ? super E, @Nullable R> mapper) {
		return new AbstractIoIterable<R>(this) {
			@Override
			protected @NotNull AbstractIoIterator<R> iterator0() { return new MapOrSkipIoIterator<>(IoIterable.this.iterator(), mapper); }
		};
	}

	/** @return a view mapping every element and its index with {@code mapper}; closing it closes this */
	default <R> @NotNull IoIterable<R> mapWithIndex(@NotNull IoFunctionWithIndex<@NotNull ? super E, @NotNull R> mapper) {
		return new AbstractIoIterable<R>(this) {
			@Override
			protected @NotNull AbstractIoIterator<R> iterator0() { return new MapWithIndexIoIterator<>(IoIterable.this.iterator(), mapper); }
		};
	}

	/** @return a view over the elements of the iterables {@code mapper} returns; closing it closes this */
	default <R> @NotNull IoIterable<R> flatMap(@NotNull IoFunction<? super @NotNull E, ? extends IoIterable<? extends @NotNull R>> mapper) {
		return new AbstractIoIterable<R>(this) {
			@Override
			protected @NotNull AbstractIoIterator<R> iterator0() { return new FlatMapIoIterator<>(IoIterable.this.iterator(), mapper); }
		};
	}

	/** @return a view calling {@code action} with every element it returns; closing it closes this */
	default @NotNull IoIterable<E> peek(@NotNull IoConsumer<E> action) {
		return new AbstractIoIterable<E>(this) {
			@Override
			protected @NotNull AbstractIoIterator<E> iterator0() { return new PeekIoIterator<>(IoIterable.this.iterator(), action); }
		};
	}

	/** @return a view of at most the first {@code limit} elements; closing it closes this */
	default @NotNull IoIterable<E> limit(long limit) {
		return new AbstractIoIterable<E>(this) {
			@Override
			protected @NotNull AbstractIoIterator<E> iterator0() { return new LimitIoIterator<>(IoIterable.this.iterator(), limit); }
		};
	}

	/** @return a view of the elements after the first {@code count}; closing it closes this */
	default @NotNull IoIterable<E> skip(long count) {
		return new AbstractIoIterable<E>(this) {
			@Override
			protected @NotNull AbstractIoIterator<E> iterator0() { return new SkipIoIterator<>(IoIterable.this.iterator(), count); }
		};
	}

	/** @return a view of the elements in the order of {@code comparator}; closing it closes this */
	default @NotNull IoIterable<E> sorted(@NotNull Comparator<@NotNull ? super E> comparator) {
		return new AbstractIoIterable<E>(this) {
			@Override
			protected @NotNull AbstractIoIterator<E> iterator0() { return new SortedIoIterator<>(IoIterable.this.iterator(), comparator); }
		};
	}

	/** @return a view of the elements in reverse order; closing it closes this */
	default @NotNull IoIterable<E> reversed() {
		return new AbstractIoIterable<E>(this) {
			@Override
			protected @NotNull AbstractIoIterator<E> iterator0() { return new ReversedIoIterator<>(IoIterable.this.iterator()); }
		};
	}

	/** @return a view of {@code head} followed by the elements of this */
	default @NotNull IoIterable<E> headedBy(@NotNull E head) { return new HeadedByElementIoIterable<>(head, this); }

	/** @return a view of the elements of this followed by {@code tail} */
	default @NotNull IoIterable<E> followedBy(@NotNull E tail) { return new FollowedByElementIoIterable<>(this, tail); }

	/** @return a view of the elements of this followed by those of {@code tail} */
	default @NotNull IoIterable<E> followedBy(@NotNull IoIterable<E> tail) { return new FollowedByIterableIoIterable<>(this, tail); }

	/** Calls {@code action} with every element. */
	default void forEach(@NotNull IoConsumer<? super E> action) throws IOException { iterator().forEachRemaining(action); }

	/** Calls {@code action} with every element and its index. */
	default void forEachWithIndex(@NotNull IoConsumerWithIndex<? super E> action) throws IOException {
		final IoIterator<E> iterator = iterator();
		for (int index = 0; iterator.hasNext(); index++) action.accept(index, iterator.next());
	}

	/** @return {@code identity} if this has no elements, else all elements combined with {@code operation} in order */
	default E reduce(@NotNull IoBinaryOperator<E> operation, E identity) throws IOException {
		final IoIterator<E> iterator = iterator();
		if (!iterator.hasNext()) return identity;
		E result = iterator.next();
		while (iterator.hasNext()) result = operation.apply(result, iterator.next());
		return result;
	}

	/**
	 * Iterates over the elements.
	 *
	 * @return {@code prefix}, the elements separated by {@code separator}, and {@code suffix}
	 * @throws IOException If an I/O error occurs
	 */
	@NotNull
	default String toString(@NotNull String prefix, @NotNull String separator, @NotNull String suffix) throws IOException {
		final StringBuilder buff = new StringBuilder(prefix);
		final IoIterator<E> iterator = iterator();
		boolean first = true;
		while (iterator.hasNext()) {
			if (!first) buff.append(separator);
			else first = false;
			buff.append(iterator.next());
		}
		return buff.append(suffix).toString();
	}
}
