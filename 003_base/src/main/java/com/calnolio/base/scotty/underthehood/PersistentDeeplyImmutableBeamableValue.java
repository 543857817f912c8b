/*
 * Base class for deeply immutable beamable values that an objectbase can store, tracked by a
 * private transient objectbase id. The static initializer puts a getter and a setter lambda into
 * ObjectbaseTrojan, giving objectbase code access to that id. An id of 0 means the object is not
 * stored in an objectbase. Field index 0 exposes the id through _getFieldValue and _setFieldValue,
 * and both transactional accessors always throw.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedBeamableObject;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;

public abstract class PersistentDeeplyImmutableBeamableValue
extends DeeplyImmutableBeamableValue
implements ObjectbasedBeamableObject
{
    public static final BeamInfo<PersistentDeeplyImmutableBeamableValue> BEAM_INFO =
        BeamInfo.ofAbstract(PersistentDeeplyImmutableBeamableValue.class, 779, 3855);

    // gives the objectbase read and write access to the objectbase id
    static {
        // Runs when the class is initialized, so the trojan accessors are only set after this
        // class has loaded; passing any other object type to the lambdas throws
        // ClassCastException.
        ObjectbaseTrojan.deeplyImmutableBeamableValueSetter = (x, y) -> (((PersistentDeeplyImmutableBeamableValue) x).objectbaseId = y);
        ObjectbaseTrojan.deeplyImmutableBeamableValueGetter = x -> ((PersistentDeeplyImmutableBeamableValue) x).objectbaseId;
    }

    protected PersistentDeeplyImmutableBeamableValue() {
        super();
    }

    protected PersistentDeeplyImmutableBeamableValue(BeamableObjectReader reader) throws IOException {
        super(reader);
    }

    /**
     * Transient, so the id stays out of Java serialized form; it starts at 0 until the objectbase
     * assigns one.
     */
    private transient int objectbaseId;

    @Override
    public Object _getFieldValue(int index) {
        // while this object is not used within an objectbase, objectbaseId is 0
        if (!_isObjectbased()) {
            // Reading field 0 is refused while the id is still 0.
            throw new IllegalStateException(this + " is not used inside an Objectbase");
        }

        switch(index) {
        case 0:
            return objectbaseId;
        default:
            throw new IllegalStateException("unknown field index '" + index + "' in " + getClass());
        }
    }

    @Override
    public void _setFieldValue(int index, Object value) {
        switch(index) {
        case 0:
            // Unboxing throws on null or a non-Integer value; writing 0 makes _isObjectbased
            // return false again.
            objectbaseId = (Integer) value;
            return;
        default:
            throw new IllegalStateException("unknown field index '" + index + "' in " + getClass());
        }
    }

    @Override
    public final Object txn_get(int index) {
        // Declared final so subclasses cannot make transactional access work on immutable values.
        throw new ShouldNeverHappenException(
                "There should be no generated code calling _txn_getFieldValue() on deeply immutable objects");
    }

    @Override
    public final void txn_set(Object value, int stackId) {
        throw new ShouldNeverHappenException(
                "There should be generated code calling _txn_setFieldValue() on deeply immutable objects");
    }

    /*
     * is this object used within an objectbase instance currently?
     */
    @Override
    public final boolean _isObjectbased() {
        // The value 0 is reserved for "not stored", so an objectbase id must be nonzero.
        return objectbaseId != 0;
    }

    protected static int _txn_staticFieldCount() {
        // Matches the single index 0 that both field accessors handle.
        return 1;
    }

}
