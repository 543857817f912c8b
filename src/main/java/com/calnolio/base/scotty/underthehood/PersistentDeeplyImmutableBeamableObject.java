/*
 * Gives a deeply immutable beamable object a transient int id that an Objectbase assigns to it. A
 * nonzero id means the object is stored, and `_isObjectbased` reports that. Field index 0 exposes
 * the id through `_getFieldValue` and `_setFieldValue`. The transactional `txn_get` and `txn_set`
 * always throw. The static initializer puts a setter and a getter lambda into `ObjectbaseTrojan`,
 * so other classes can read and assign the private id without a public accessor.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableObject;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedBeamableObject;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;

public abstract class PersistentDeeplyImmutableBeamableObject extends DeeplyImmutableBeamableObject implements ObjectbasedBeamableObject{

	/**
	 * Registered as abstract under group 779, type 4844, the same pair that `_ScottysAgent` lists
	 * and loads.
	 */
	public static final BeamInfo<PersistentDeeplyImmutableBeamableObject> BEAM_INFO = BeamInfo.ofAbstract(
			PersistentDeeplyImmutableBeamableObject.class, 779, 4844);

	protected PersistentDeeplyImmutableBeamableObject() {
		super();
	}

	protected PersistentDeeplyImmutableBeamableObject(BeamableObjectReader r) throws IOException {
		super(r);
	}

	// fields
	private transient int objectId;

	@Override
	public Object _getFieldValue(int fieldIndex) {
		// Reading the id is refused while it is still 0. The setter below has no such check, which
		// lets it assign the first id.
		if (!_isObjectbased()) { throw new IllegalStateException(this + " is not used inside an Objectbase"); }
		switch (fieldIndex) {
		case 0:
			return Integer.valueOf(this.objectId);
		default:
			throw new IllegalStateException("unknown field index '" + fieldIndex + "' in " + getClass());
		}
	}

	@Override
	public void _setFieldValue(int fieldIndex, Object value) {
		switch (fieldIndex) {
		case 0:
			// The value is cast and unboxed without checks, so a null value throws
			// `NullPointerException` and a non-Integer throws `ClassCastException`.
			this.objectId = ((Integer) value).intValue();
			return;
		default:
			throw new IllegalStateException("unknown field index '" + fieldIndex + "' in " + getClass());
		}
	}

	@Override
	public final Object txn_get(int fieldIndex) {
		throw new ShouldNeverHappenException(
				"There should be no generated code calling _txn_getFieldValue() on deeply immutable objects");
	}

	@Override
	public final void txn_set(Object value, int fieldIndex) {
		throw new ShouldNeverHappenException(
				"There should be generated code calling _txn_setFieldValue() on deeply immutable objects");
	}

	@Override
	public final boolean _isObjectbased() {
		// Zero is the "not stored" marker, so setting the id back to 0 makes the object count as
		// not objectbased again.
		return objectId != 0;
	}

	@SuppressWarnings("boxing")
	protected static int _txn_staticFieldCount() {
		return 1;
	}

	static {
		// Both lambdas cast their argument, so passing any other type throws `ClassCastException`.
		ObjectbaseTrojan.deeplyImmutableBeamableObjectSetter = (d, objectId) -> {
			((PersistentDeeplyImmutableBeamableObject) d).objectId = objectId;
		};
		ObjectbaseTrojan.deeplyImmutableBeamableObjectGetter = (d) -> ((PersistentDeeplyImmutableBeamableObject) d).objectId;
	}
}
