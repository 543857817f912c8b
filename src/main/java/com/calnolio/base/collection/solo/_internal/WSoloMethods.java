package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RSolo;
import com.calnolio.base.collection.solo.WSolo;

import org.jetbrains.annotations.NotNull;

/**
 * Binding methods of a settable solo.
 * @param <THIS> interface to the settable solo
 * @param <R_THIS> interface to a readable solo
 */
public interface WSoloMethods<THIS extends WSolo, R_THIS extends RSolo> {
    /**
     * Binds this solo to the given readable solo.
     * @param source readable solo to follow
     * @return this
     */
    @NotNull THIS bindTo(@NotNull R_THIS source);

    /**
     * Releases the binding.
     * @return this
     */
    THIS unbind();

    boolean isBound();
}
