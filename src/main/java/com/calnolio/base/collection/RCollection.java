/*
 * Root collection interface whose defaults describe a collection without listeners: revision 0,
 * both listener queries false, hasListenersAsSolo returning IBoolean.FALSE, and onInvalid and
 * offInvalid ignoring the listener and returning this.
 */
package com.calnolio.base.collection;

import com.calnolio.base.collection.solo.IBoolean;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.superjava.Value;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Top interface of all collections, common traits.
 */
public interface RCollection extends Value, Serializable {
    /**
     * Marks an unknown revision; AbstractChangeEvent rejects revisions lower than this.
     */
    int UNKNOWN_REVISION = -1;

    default int revision() {
        return 0;
    }

    default boolean hasChangeListeners() {
        return false;
    }

    default boolean hasInvalidationListeners() {
        return false;
    }

    default boolean hasListeners() {
        return hasChangeListeners() || hasInvalidationListeners();
    }

    default RBoolean hasListenersAsSolo() {
        return IBoolean.FALSE;
    }

    @NotNull
    default RCollection onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @NotNull
    default RCollection offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
