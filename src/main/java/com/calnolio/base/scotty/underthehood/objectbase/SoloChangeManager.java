package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.solo.RSolo;

import org.jetbrains.annotations.Nullable;

public interface SoloChangeManager extends ChangeManager<ObjectbasedSolo<?, ?>> {

    <T, R_THIS extends RSolo> void set(ObjectbasedSolo<T, R_THIS> solo, Txn tx, T oldValue, T newValue);

    <T, R_THIS extends RSolo> T get(ObjectbasedSolo<T, R_THIS> solo, Txn tx);

    /**
     * Returns the binding manager of this {@code solo} or {@code null} if there is none
     */
    @Nullable
    ObjectbasedBindingManager bindingManager(ObjectbasedSolo<?, ?> solo, Txn tx);

    /**
     * Sets a binding manager on this {@code solo}.
     */
    void bindingManager(ObjectbasedSolo<?, ?> solo, Txn tx, @Nullable ObjectbasedBindingManager bindingManager);

}
