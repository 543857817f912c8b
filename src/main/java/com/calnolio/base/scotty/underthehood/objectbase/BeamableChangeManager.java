/*
 * Declares by-index reads and writes of one field of an objectbased object, within a given
 * transaction.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

public interface BeamableChangeManager {

    Object get(ObjectbasedBeamableObject self, int fieldIndex, Txn txn);

    void set(ObjectbasedBeamableObject self, int fieldIndex, Object fieldValue, Txn txn);

}
