package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.solo.RSolo;

public interface ObjectbasedBindingManager {

    RSolo _binding();

    void _unbind();

    /**
     * Returns whether a binding is currently being set.
     */
    boolean _setting();
}
