package com.calnolio.base.scotty.underthehood.objectbase;

public interface BeamableChangeManager {

    Object get(ObjectbasedBeamableObject self, int txnObjectId, Txn txn);

    void set(ObjectbasedBeamableObject self, int txnObjectId, Object fieldValue, Txn txn);

}
