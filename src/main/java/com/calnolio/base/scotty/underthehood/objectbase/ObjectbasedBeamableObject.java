/*
 * Gives index-based access to an objectbased object's fields. Field count, transience and tunnel
 * names come from InternalBeamableDefTrojan keyed by beamId, while implementers supply the raw and
 * transactional accessors.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty._internal.InternalBeamableDefTrojan;

public interface ObjectbasedBeamableObject extends Objectbased, Beamable {

    default int _fieldCount() {
        // This precondition is only enforced when assertions are enabled.
        assert _isObjectbased();
        return InternalBeamableDefTrojan.getTotalFieldCount(beamId());
    }

    default boolean _isTransientField(int fieldId) {
        assert _isObjectbased();
        return InternalBeamableDefTrojan.isTransientField(beamId(), fieldId);
    }

    default String _getFieldNameInTunnel(int fieldIndex) {
        assert _isObjectbased();
        return InternalBeamableDefTrojan.getFieldNameInTunnel(beamId(), fieldIndex);
    }

    Object _getFieldValue(int fieldIndex);

    void _setFieldValue(int fieldIndex, Object fieldValue);

    Object txn_get(int fieldIndex);

    void txn_set(Object fieldValue, int fieldIndex);

    @Override
    default void o_initTransientContent() {
        // This delegates to ObjectbaseTrojan with the flag set to true.
        ObjectbaseTrojan.initTransientContent(this, true);
    }

}
