/*
 * Handle returned by the syncWith methods, exposing only destroy().
 */
package com.calnolio.base.collection.solo;

public interface SoloSync {

    void destroy();
}
