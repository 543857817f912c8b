package com.calnolio.base.scotty.underthehood.objectbase;

/**
 * Implemented by objectbased objects.
 */
public interface Objectbased {

    boolean _isObjectbased();

    /**
     * Initializes this object's transient content.
     */
    void o_initTransientContent();

}
