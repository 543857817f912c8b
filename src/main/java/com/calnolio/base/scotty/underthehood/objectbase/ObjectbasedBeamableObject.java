package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty._internal.InternalBeamableDefTrojan;

public interface ObjectbasedBeamableObject extends Objectbased, Beamable {

    default int _fieldCount() {
        assert _isObjectbased();
        return InternalBeamableDefTrojan.getTotalFieldCount(beamId());
    }

    default boolean _isTransientField(int fieldId) {
        assert _isObjectbased();
        return InternalBeamableDefTrojan.isTransientField(beamId(), fieldId);
    }

    default String _getFieldNameInTunnel(int txnObjectId) {
        assert _isObjectbased();
        return InternalBeamableDefTrojan.getFieldNameInTunnel(beamId(), txnObjectId);
    }

    Object _getFieldValue(int txnObjectId);

    void _setFieldValue(int txnObjectId, Object fieldValue);

    Object txn_get(int txnObjectId);

    void txn_set(Object fieldValue, int txnObjectId);

    @Override
    default void o_initTransientContent() {
        ObjectbaseTrojan.initTransientContent(this, true);
    }

}
