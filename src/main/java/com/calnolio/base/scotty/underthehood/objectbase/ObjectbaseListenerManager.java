/*
 * Static facade that forwards each listener-array update to the ListenerManager method of the same
 * name, passing arguments and result through unchanged. Every method takes the current listeners
 * as an Object[] that may be null but holds no null entries, and returns an array with the same
 * nullability. The method names mirror the inject and extract methods of ChangeManager, whose
 * listeners method also returns an Object[]. A change manager can therefore keep a collection's
 * listeners as one array and route each update through here.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection._internal.ListenerManager;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectbaseListenerManager {

    /**
     * Private so this holder of static methods cannot be instantiated.
     */
    private ObjectbaseListenerManager() {
    }

    /**
     * Adds a will-change Consumer of ChangeEvent. A null incoming array is a permitted input per
     * its annotation.
     */
    public static @NotNull Object @Nullable [] injectWillChangeListener(@NotNull Object @Nullable [] listeners,
                                                                @NotNull Consumer<? extends ChangeEvent<?, ?>> listener) {
        return ListenerManager.injectWillChangeListener(listeners, listener);
    }

    /**
     * Same shape as the will-change case, for changed listeners.
     */
    public static @NotNull Object @Nullable [] injectChangedListener(@NotNull Object @Nullable [] listeners,
                                                                @NotNull Consumer<? extends ChangeEvent<?, ?>> listener) {
        return ListenerManager.injectChangedListener(listeners, listener);
    }

    /**
     * Removal counterpart of injectWillChangeListener. The returned array may itself be null.
     */
    public static @NotNull Object @Nullable [] extractWillChangeListener(@NotNull Object @Nullable [] listeners,
                                                                @NotNull Consumer<? extends ChangeEvent<?, ?>> listener) {
        return ListenerManager.extractWillChangeListener(listeners, listener);
    }

    /**
     * Removes will-change listeners chosen by a Predicate instead of a specific consumer.
     */
    public static @NotNull Object @Nullable [] extractWillChangeListenerByPredicate(@NotNull Object @Nullable [] listeners,
                                                                @NotNull Predicate<?> predicate) {
        return ListenerManager.extractWillChangeListenerByPredicate(listeners, predicate);
    }

    /**
     * Removal counterpart of injectChangedListener.
     */
    public static @NotNull Object @Nullable [] extractChangedListener(@NotNull Object @Nullable [] listeners,
                                                                @NotNull Consumer<? extends ChangeEvent<?, ?>> listener) {
        return ListenerManager.extractChangedListener(listeners, listener);
    }

    /**
     * Predicate-based removal for changed listeners.
     */
    public static @NotNull Object @Nullable [] extractChangedListenerByPredicate(@NotNull Object @Nullable [] listeners,
                                                                @NotNull Predicate<?> predicate) {
        return ListenerManager.extractChangedListenerByPredicate(listeners, predicate);
    }

    /**
     * Invalidation variants take an InvalidationListener rather than a ChangeEvent consumer.
     */
    public static @NotNull Object @Nullable [] injectInvalidationListener(@NotNull Object @Nullable [] listeners,
                                                                @NotNull InvalidationListener listener) {
        return ListenerManager.injectInvalidationListener(listeners, listener);
    }

    /**
     * Removes one InvalidationListener from the given array.
     */
    public static @NotNull Object @Nullable [] extractInvalidationListener(@NotNull Object @Nullable [] listeners,
                                                                @NotNull InvalidationListener listener) {
        return ListenerManager.extractInvalidationListener(listeners, listener);
    }

    /**
     * Listeners-changed listeners also use the InvalidationListener type but go through separate
     * ListenerManager methods from plain invalidation listeners.
     */
    public static @NotNull Object @Nullable [] injectListenersChangedListener(@NotNull Object @Nullable [] listeners,
                                                                @NotNull InvalidationListener listener) {
        return ListenerManager.injectListenersChangedListener(listeners, listener);
    }

    /**
     * Removal counterpart of injectListenersChangedListener.
     */
    public static @NotNull Object @Nullable [] extractListenersChangedListener(@NotNull Object @Nullable [] listeners,
                                                                @NotNull InvalidationListener listener) {
        return ListenerManager.extractListenersChangedListener(listeners, listener);
    }
}
