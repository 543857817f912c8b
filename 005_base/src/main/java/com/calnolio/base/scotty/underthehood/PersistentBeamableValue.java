/*
 * Abstract base for beamable values that can be stored in an Objectbase. It holds a transient
 * integer id, and zero means the value is not stored. A static block gives ObjectbaseTrojan a
 * setter and a getter for that private id when the class initializes. Fields are exposed by index:
 * the id is index 0, and subclasses add to the count and handle higher indexes. txn_get and
 * txn_set pass reads and writes through ObjectbaseTrojan.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedBeamableObject;

import java.io.IOException;

public abstract class PersistentBeamableValue extends BeamableValue implements
        ObjectbasedBeamableObject {
    public static final BeamInfo<PersistentBeamableValue> BEAM_INFO =
            BeamInfo.ofAbstract(
                    PersistentBeamableValue.class,
                    779,
                    3856
            );

    static {
        // Both lambdas cast to PersistentBeamableValue, so any other BeamableValue passed in
        // throws ClassCastException.
        ObjectbaseTrojan.beamableValueSetter = ((bv, objectbaseId) -> ((PersistentBeamableValue) bv).objectbaseId =
                objectbaseId);
        ObjectbaseTrojan.beamableValueGetter = bv -> ((PersistentBeamableValue) bv).objectbaseId;
    }


    protected PersistentBeamableValue() {
        super();
    }

    protected PersistentBeamableValue(BeamableObjectReader reader)
            throws IOException {
        super(reader);
    }


    // STORAGE STUFF!

    private transient int objectbaseId;

    /**
     * A fresh instance has the int default of 0, so it reports false until an id is set.
     */
    @Override
    public final boolean _isObjectbased() {
        return objectbaseId != 0;
    }

    /**
     * This level contributes one indexed field, the id. Subclasses hide this static method and add
     * their own fields on top of it.
     */
    protected static int _txn_staticFieldCount() {
        return 1;
    }

    @Override
    public Object _getFieldValue(int fieldIndex) {
        // Reads are refused until an id is assigned. _setFieldValue has no such guard.
        if (!_isObjectbased())
            throw new IllegalStateException(this + " is not used inside an "
                    + "Objectbase");

        switch (fieldIndex) {
        case 0:
            return objectbaseId;
        default:
            throw new IllegalStateException(
                    "unknown field index '" + fieldIndex + "' in "
                            + this.getClass()
            );
        }
    }

    @Override
    public void _setFieldValue(int fieldIndex, Object value) {
        switch (fieldIndex) {
        case 0:
            // This is an unboxing cast, so a null or non-Integer value throws.
            objectbaseId = (int) value;
            break;
        default:
            throw new IllegalStateException(
                    "unknown field index '" + fieldIndex + "' in "
                            + this.getClass()
            );
        }
    }

    @Override
    public final Object txn_get(int fieldIndex) {
        return ObjectbaseTrojan._txn_getFieldValue(this, fieldIndex);
    }

    @Override
    public final void txn_set(Object value, int fieldIndex) {
        ObjectbaseTrojan._txn_setFieldValue(this, value, fieldIndex);
    }
}
