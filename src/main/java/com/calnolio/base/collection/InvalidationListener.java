package com.calnolio.base.collection;

public interface InvalidationListener {

    /**
     * Called when the collection has been invalidated.
     */
    void handleInvalidated();

}
