package com.calnolio.base.sugar;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility functions for listener chains.
 * A listener chain is encoded as follows:
 * <ul>
 *     <li>{@code null} - no listener is present</li>
 *     <li>1 listener - listener instance directly is used</li>
 *     <li>&ge; 2 listeners - {@code Object[]} of listener instances is used</li>
 * </ul>
 */
public final class ListenerChain {
	private ListenerChain() {}

	/**
	 * Adds the specified listener to a listener chain head.
	 *
	 * @param head      listener chain head (can of course be {@code null})
	 * @param listener  listener to add
	 * @param <E>       common listener API type
	 *
	 * @return new listener chain head
	 */
	@NotNull
	public static <E> Object inject(@Nullable final Object head, @NotNull final E listener) {
		if(head == null) {
			return listener;
		}

		if(head instanceof Object[]) {
			final Object[] oldChain = (Object[]) head;
			final Object[] newChain = Arrays.copyOf(oldChain, oldChain.length + 1);
			newChain[newChain.length - 1] = listener;
			return newChain;
		}

		return new Object[] { head, listener };
	}

	/**
	 * Extracts the specified listener from a listener chain head.
	 *
	 * @param head      listener chain head
	 * @param listener  listener to extract
	 * @param <E>       common listener API type
	 *
	 * @return new listener chain head
	 *
	 * @throws NoSuchElementException
	 *         if listener wasn't found in chain
	 */
	@Nullable
	public static <E> Object extract(@Nullable final Object head, @NotNull final E listener) {
		try {
			return extractByPredicate(head, l -> l == listener);
		} catch(final NoSuchElementException ignored) {
			throw new NoSuchElementException("listener not found: " + listener);
		}
	}

	/**
	 * Extracts the first listener matching the predicate from a listener chain head.
	 *
	 * @param head      listener chain head
	 * @param match     predicate to match obsolete listener
	 *
	 * @return new listener chain head
	 *
	 * @throws NoSuchElementException
	 *         if listener wasn't found in chain
	 */
	@Nullable
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Object extractByPredicate(@Nullable final Object head, final Predicate<?> match) {
		final Predicate rawMatch = match;
		if(head instanceof Object[]) {
			final Object[] oldChain = (Object[]) head;
			assert oldChain.length > 1;

			if(oldChain.length == 2) {
				if(rawMatch.test(oldChain[0])) {
					return oldChain[1];
				}

				if(rawMatch.test(oldChain[1])) {
					return oldChain[0];
				}

				throw new NoSuchElementException("listener not found: " + match);
			}

			final int oldLength = oldChain.length;
			final Object[] newChain = new Object[oldLength - 1];

			for(int oldIndex = 0, newIndex = 0; oldIndex < oldLength; oldIndex++, newIndex++) {
				if(rawMatch.test(oldChain[oldIndex])) {
					// the last listener matched: all preceding ones are already copied
					if(oldIndex >= oldLength - 1) {
						break;
					}

					System.arraycopy(oldChain, oldIndex + 1, newChain, newIndex, oldLength - oldIndex - 1);
					break;
				} else {
					if(newIndex == oldLength - 1) {
						throw new NoSuchElementException("listener not found: " + match);
					}

					newChain[newIndex] = oldChain[oldIndex];
				}
			}

			return newChain;
		}

		if(head != null && rawMatch.test(head)) {
			return null;
		}

		throw new NoSuchElementException("listener not found: " + match);
	}

	/**
	 * Executes the specified listener consumer on all listeners of the listener chain head.
	 *
	 * @param head      listener chain head
	 * @param consumer  listener consumer
	 * @param <E>       common listener API type
	 */
	@SuppressWarnings("unchecked")
	public static <E> void fire(final Object head, final Consumer<E> consumer) {
		if(head == null) {
			return;
		}

		if(head instanceof Object[]) {
			final Object[] listeners = (Object[]) head;
			assert listeners.length > 1;

			for(final Object listener : listeners) {
				consumer.accept((E) listener);
			}

			return;
		}

		consumer.accept((E) head);
	}
}
