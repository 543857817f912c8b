/*
 * Single-element contract over ObjectbasedCollection with SoloChangeManager: _set and _get access
 * the element, a nullable ObjectbasedBindingManager is read and replaced through the
 * _bindingManager pair, and _createBindingManager builds one from an R_THIS value.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.solo.RSolo;
import com.calnolio.base.collection.solo.WSolo;

import org.jetbrains.annotations.Nullable;

public interface ObjectbasedSolo<E, R_THIS extends RSolo> extends ObjectbasedCollection<SoloChangeManager>, WSolo {
    void _set(E element);

    E _get();

    @Nullable
    ObjectbasedBindingManager _bindingManager();

    void _bindingManager(@Nullable ObjectbasedBindingManager bm);

    ObjectbasedBindingManager _createBindingManager(R_THIS value);

}
