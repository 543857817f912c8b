/*
 * Base for beamable objects stored in an objectbase, tracking one transient objectbase id. The id
 * stays zero until the objectbase assigns it through a hook installed when the class is
 * initialized. Generic field access exposes that id as field index 0, and transactional gets and
 * sets are passed to ObjectbaseTrojan.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedBeamableObject;

import java.io.IOException;

/**
 * Users that need persistent (compile-time) capability should use this as base class.
 * <p>
 * Note: this introduces a dependency to the <i>beam-objectbase</i> projects.
 */
public abstract class PersistentBeamableObject extends BeamableObject implements ObjectbasedBeamableObject {

    protected PersistentBeamableObject() {
    }

    protected PersistentBeamableObject(BeamableObjectReader _reader) throws IOException {
        super(_reader);
    }

    @Override
    public Object _getFieldValue(int index) {
        // A zero id means the object is not stored, so reading fields is refused.
        if (!_isObjectbased()) {
            throw new IllegalStateException(this + " is not used inside an Objectbase");
        }
        switch (index) {
            case 0 /* objectbaseId */:
                return objectbaseId;
            default:
                throw new IllegalStateException("unknown field index '" + index + "' in " + getClass());
        }
    }

    @Override
    public void _setFieldValue(int index, Object value) {
        switch (index) {
            case 0 /* objectbaseId */:
                // Because of unboxing, a null value throws NullPointerException, and any
                // non-Integer value throws ClassCastException.
                objectbaseId = (Integer) value;
                return;
            default:
                throw new IllegalStateException("unknown field index '" + index + "' in " + getClass());
        }
    }

    @Override
    public final boolean _isObjectbased() {
        return objectbaseId != 0;
    }

    @Override
    public final Object txn_get(int fieldIndex) {
        return ObjectbaseTrojan._txn_getFieldValue(this, fieldIndex);
    }

    @Override
    public final void txn_set(Object value, int fieldIndex) {
        ObjectbaseTrojan._txn_setFieldValue(this, value, fieldIndex);
    }


    /**
     * One field, matching the single index 0 that the get and set methods handle.
     */
    protected static int _txn_staticFieldCount() {
        return 1;
    }


    /**
     * Transient keeps it out of Java serialization; zero is the not-stored marker.
     */
    private transient int objectbaseId;

    public final static BeamInfo<PersistentBeamableObject> BEAM_INFO = BeamInfo.ofAbstract(PersistentBeamableObject.class, 0x30B, 0xF0C);

    // Gives the objectbase access to the private objectbase id.
    static {
        // These hooks exist only once this class is initialized, and they cast unconditionally, so
        // passing another type fails with ClassCastException.
        ObjectbaseTrojan.beamableObjectSetter = (object, id) -> ((PersistentBeamableObject) object).objectbaseId = id;
        ObjectbaseTrojan.beamableObjectGetter = object -> ((PersistentBeamableObject) object).objectbaseId;
    }

}
