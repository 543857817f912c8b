package com.calnolio.base.collection._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class manages different sets of listener instances. Each set is represented as an array of objects.
 * <p>
 * The array of a listener set must always be of length 2*i, where i is a positive integer. An empty listener set is
 * represented by {@code null}.
 * <p>
 * In this array, listeners are stored interleaved with their respective listener types in form of the enum
 * {@link ListenerType}. That is, element 2*j is the listener's type, and element 2*j+1 the actual listener
 * instance.
 */
public final class ListenerManager {
	private ListenerManager() {}

	/**
	 * Fires an "about to change" event to all registered listeners of type {@link ListenerType#WILL_CHANGE}.
	 *
	 * @param listeners the listener set to fire to
	 * @param source the source collection for the event
	 * @param event the collection change event
	 * @throws ConcurrentModificationException if the source collection's revision changed after the event was fired
	 */
	public static void fireWillChange(
			@NotNull Object @NotNull [] listeners,
			@NotNull RCollection source,
			@NotNull ChangeEvent<?, ?> event
	) {
		int revision = source.revision();
		for (int i = 0; i < listeners.length; i += 2)
			if (listeners[i] == ListenerType.WILL_CHANGE)
				((Consumer<ChangeEvent<?, ?>>) listeners[i + 1]).accept(event);
		if (source.revision() != revision) {
			throw new ConcurrentModificationException();
		}
	}

	/**
	 * Fires a "changed" event and, optionally, an "invalidated" signal to the registered listeners.
	 * <p>
	 * All listeners of type {@link ListenerType#CHANGED} are called with the change event. If the {@code change}
	 * argument is {@code true}, all listeners of type {@link ListenerType#INVALIDATED} are notified as well.
	 *
	 * @param listeners the listener set to fire to
	 * @param event the collection change event
	 * @param change whether the invalidation listeners are notified too
	 */
	public static void fireChanged(
			@NotNull Object @Nullable [] listeners,
			@NotNull ChangeEvent<?, ?> event,
			boolean change
	) {
		if (listeners == null)
			return;
		for (int i = 0; i < listeners.length; i += 2) {
			var key = listeners[i];
			if (key == ListenerType.CHANGED) {
				((Consumer<ChangeEvent<?, ?>>) listeners[i + 1]).accept(event);
			} else if (change && key == ListenerType.INVALIDATED) {
				((InvalidationListener) listeners[i + 1]).handleInvalidated();
			}
		}
	}

	/**
	 * Fires an "invalidated" signal. Iterates over all registered listeners of type {@link ListenerType#INVALIDATED}
	 *
	 * @param listeners the listener set to fire to
	 */
	public static void fireInvalidated(@NotNull Object @Nullable [] listeners) {
		if (listeners == null)
			return;
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == ListenerType.INVALIDATED) {
				((InvalidationListener) listeners[i + 1]).handleInvalidated();
			}
		}
	}

	/**
	 * Fires to all "listeners changed" listener types.
	 *
	 * @param listeners the listener set to fire to
	 */
	public static void fireListenersChanged(@NotNull Object @Nullable [] listeners) {
		if (listeners == null)
			return;
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == ListenerType.LISTENERS_CHANGED_LISTENER) {
				((InvalidationListener) listeners[i + 1]).handleInvalidated();
			}
		}
	}

	/**
	 * Checks whether a listener set has any listeners at all, discarding irrelevant listeners for "listeners changed".
	 *
	 * @param listeners the listener set
	 * @return whether any listeners are on the listener set
	 */
	public static boolean hasListeners(@NotNull Object @Nullable [] listeners) {
		if (listeners == null)
			return false;
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] != ListenerType.LISTENERS_CHANGED_LISTENER) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a listener set has any listeners at all
	 *
	 * @param listeners the listener set
	 * @return whether any listeners are on the listener set
	 */
	public static boolean _hasListeners(@NotNull Object @Nullable [] listeners) {
		return listeners != null;
	}

	/**
	 * Checks whether a listener set has any change listeners ({@link ListenerType#WILL_CHANGE} or
	 * ({@link ListenerType#CHANGED}) on it.
	 *
	 * @param listeners the listener set
	 * @return whether there are any change listeners on the listener set
	 */
	public static boolean hasChangeListeners(@NotNull Object @Nullable [] listeners) {
		if (listeners == null)
			return false;
		for (int i = 0; i < listeners.length; i += 2) {
			var key = listeners[i];
			if (key == ListenerType.WILL_CHANGE || key == ListenerType.CHANGED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a listener set has any invalidation listeners ({@link ListenerType#INVALIDATED}) on it.
	 *
	 * @param listeners the listener set
	 * @return whether there are any invalidation listeners on the listener set
	 */
	public static boolean hasInvalidationListeners(@NotNull Object @Nullable [] listeners) {
		if (listeners == null)
			return false;
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == ListenerType.INVALIDATED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a {@link ListenerType#WILL_CHANGE} listener to the listener set
	 *
	 * @param listeners the listener set
	 * @param willChange the listener to add
	 * @return the listener set
	 */
	@NotNull
	public static Object @Nullable [] injectWillChangeListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull Consumer<? extends ChangeEvent<?, ?>> willChange
	) {
		return addListener(listeners, ListenerType.WILL_CHANGE, willChange);
	}

	/**
	 * Removes a {@link ListenerType#WILL_CHANGE} listener from the listener set.
	 *
	 * @param listeners the listener set
	 * @param willChange the listener to extract
	 * @return the listener set
	 * @throws NoSuchElementException if there is no such element in the listener set
	 */
	@NotNull
	public static Object @Nullable [] extractWillChangeListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull Consumer<? extends ChangeEvent<?, ?>> willChange
	) {
		return removeListener(listeners, ListenerType.WILL_CHANGE, willChange);
	}

	/**
	 * Removes a {@link ListenerType#WILL_CHANGE} listener from the listener set by means of a predicate.
	 *
	 * @param listeners the listener set
	 * @param willChange the predicate deciding which listener to remove
	 * @return the listener set
	 * @throws NoSuchElementException if the predicate resulted {@code false} for all potential listeners in the set
	 */
	@NotNull
	public static Object @Nullable [] extractWillChangeListenerByPredicate(
			@NotNull Object @Nullable [] listeners,
			@NotNull Predicate<?> willChange
	) {
		return removeListenerByPredicate(listeners, ListenerType.WILL_CHANGE, willChange);
	}

	/**
	 * Adds a {@link ListenerType#CHANGED} listener to the listener set.
	 *
	 * @param listeners the listener set
	 * @param changed the listener to add
	 * @return the listener set
	 */
	@NotNull
	public static Object @Nullable [] injectChangedListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull Consumer<? extends ChangeEvent<?, ?>> changed
	) {
		return addListener(listeners, ListenerType.CHANGED, changed);
	}

	/**
	 * Removes a {@link ListenerType#CHANGED} listener to the listener set.
	 *
	 * @param listeners the listener set
	 * @param changed the listener to extract
	 * @return the listener set
	 * @throws NoSuchElementException if there is no such element in the listener set
	 */
	@NotNull
	public static Object @Nullable [] extractChangedListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull Consumer<? extends ChangeEvent<?, ?>> changed
	) {
		return removeListener(listeners, ListenerType.CHANGED, changed);
	}

	/**
	 * Removes a {@link ListenerType#CHANGED} listener from the listener set by means of a predicate.
	 *
	 * @param listeners the listener set
	 * @param changed the predicate deciding which listener to remove
	 * @return the listener set
	 * @throws NoSuchElementException if the predicate resulted {@code false} for all potential listeners in the set
	 */
	@NotNull
	public static Object @Nullable [] extractChangedListenerByPredicate(
			@NotNull Object @Nullable [] listeners,
			@NotNull Predicate<?> changed
	) {
		return removeListenerByPredicate(listeners, ListenerType.CHANGED, changed);
	}

	/**
	 * Adds an {@link ListenerType#INVALIDATED} listener to the listener set.
	 *
	 * @param listeners the listener set
	 * @param invalidated the listener to add
	 * @return the listener set
	 */
	@NotNull
	public static Object @Nullable [] injectInvalidationListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull InvalidationListener invalidated
	) {
		return addListener(listeners, ListenerType.INVALIDATED, invalidated);
	}

	/**
	 * Removes an {@link ListenerType#INVALIDATED} listener to the listener set.
	 *
	 * @param listeners the listener set
	 * @param invalidated the listener to extract
	 * @return the listener set
	 * @throws NoSuchElementException if there is no such element in the listener set
	 */
	@NotNull
	public static Object @Nullable [] extractInvalidationListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull InvalidationListener invalidated
	) {
		return removeListener(listeners, ListenerType.INVALIDATED, invalidated);
	}

	/**
	 * Adds a {@link ListenerType#LISTENERS_CHANGED_LISTENER} listener to the listener set.
	 *
	 * @param listeners the listener set
	 * @param listenersChanged the listener to add
	 * @return the listener set
	 */
	@NotNull
	public static Object @Nullable [] injectListenersChangedListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull InvalidationListener listenersChanged
	) {
		return addListener(listeners, ListenerType.LISTENERS_CHANGED_LISTENER, listenersChanged);
	}

	/**
	 * Removes a {@link ListenerType#LISTENERS_CHANGED_LISTENER} listener to the listener set.
	 *
	 * @param listeners the listener set
	 * @param listenersChanged the listener to extract
	 * @return the listener set
	 * @throws NoSuchElementException if there is no such element in the listener set
	 */
	@NotNull
	public static Object @Nullable [] extractListenersChangedListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull InvalidationListener listenersChanged
	) {
		return removeListener(listeners, ListenerType.LISTENERS_CHANGED_LISTENER, listenersChanged);
	}

	/**
	 * Adds a listener of the provided type.
	 *
	 * @param listeners the listener set
	 * @param type the type of the listener
	 * @param changed the listener
	 * @return the listener set
	 */
	@NotNull
	private static Object @NotNull [] addListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull ListenerType type,
			@NotNull Object changed
	) {
		if (listeners == null) {
			return new Object[]{type, changed};
		}
		int length = listeners.length;
		Object[] newListeners = Arrays.copyOf(listeners, length + 2);
		newListeners[length] = type;
		newListeners[length + 1] = changed;
		return newListeners;
	}

	/**
	 * Removes a listener of the provided type and reference
	 *
	 * @param listeners the listener set
	 * @param type the type of the listener
	 * @param changed the listener
	 * @return the listener set
	 * @throws NoSuchElementException if there is no such element in the listener set
	 */
	@NotNull
	private static Object @Nullable [] removeListener(
			@NotNull Object @Nullable [] listeners,
			@NotNull ListenerType type,
			@NotNull Object changed
	) {
		return removeListenerByPredicate(listeners, type, o -> o == changed);
	}

	/**
	 * Removes a listener of the provided type and according to the provided predicate. Throws a
	 * {@link NoSuchElementException} if the predicate didn't match any listeners.
	 *
	 * @param listeners the listener set
	 * @param type the type of the listener
	 * @param changed the predicate deciding which listener to remove
	 * @return the listener set
	 * @throws NoSuchElementException if the predicate resulted {@code false} for all potential listeners in the set
	 */
	@NotNull
	private static Object @Nullable [] removeListenerByPredicate(
			@NotNull Object @Nullable [] listeners,
			@NotNull ListenerType type,
			@NotNull Predicate<?> changed
	) {
		if (listeners != null) {
			int length = listeners.length;
			for (int i = 0; i < length; i += 2) {
				if (listeners[i] == type && ((Predicate) changed).test(listeners[i + 1])) {
					if (i == 0 && length == 2) { // special case: remove-last-element
						return null;
					}
					Object[] newListeners = Arrays.copyOf(listeners, length - 2);
					assert newListeners.length >= 2;
					if (length > i + 2) {
						System.arraycopy(listeners, i + 2, newListeners, i, length - i - 2);
					}
					return newListeners;
				}
			}
		}
		throw new NoSuchElementException();
	}

	private enum ListenerType {
		/**
		 * The listener type for "about to change" listeners
		 */
		WILL_CHANGE,

		/**
		 * The listener type for "changed" listeners
		 */
		CHANGED,

		/**
		 * The listener type for "invalidated" listeners
		 */
		INVALIDATED,

		/**
		 * The listener type for "listeners changed" listeners
		 */
		LISTENERS_CHANGED_LISTENER
	}
}
