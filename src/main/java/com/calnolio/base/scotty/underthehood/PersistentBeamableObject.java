package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedBeamableObject;

import java.io.IOException;

/**
 * Base class of beamable objects that can be stored in an Objectbase. It is intended to be extended.
 */
public abstract class PersistentBeamableObject extends BeamableObject implements ObjectbasedBeamableObject {

  /**
   * The info is abstract because this class is only meant to be extended.
   */
  public static final BeamInfo<PersistentBeamableObject> BEAM_INFO = BeamInfo.ofAbstract(PersistentBeamableObject.class, 0x03_0b, 0x0f_0c);

  // [Objectbase fields -------------------------------------------------------

  static {
    // Lets objectbase code read and write the private objectId. The hooks are installed only once
    // this class is initialized. The casts mean they must only be given PersistentBeamableObject
    // instances.
    ObjectbaseTrojan.beamableObjectSetter = (beamableObject, objectId) -> ((PersistentBeamableObject) beamableObject).objectId = objectId;
    ObjectbaseTrojan.beamableObjectGetter = beamableObject -> ((PersistentBeamableObject) beamableObject).objectId;
  }

  /**
   * Objectbase value of this object; 0 if the object is not used inside an Objectbase.
   */
  private transient int objectId;

  /**
   * Returns the value of the field with the given index.
   *
   * @return the field value
   */
  @Override
  public Object _getFieldValue(int fieldOrderId) {
    try {
      // Reading is refused while objectId is 0, even for index 0.
      if (!_isObjectbased()) throw new IllegalStateException(this + " is not used inside an Objectbase");
      switch (fieldOrderId) {
        // Index 0 is objectId, matching the count of 1 from _txn_staticFieldCount. Subclasses
        // number their own fields after it.
        case 0:
          return objectId;
      }
      throw new IllegalStateException("unknown field index '" + fieldOrderId + "' in " + getClass());
    }
    catch (IllegalStateException e) {
      throw unwrapState(e);
    }
  }

  /**
   * Sets the value of the field with the given index.
   *
   * @param fieldValue the value to set
   */
  @Override
  public void _setFieldValue(int fieldOrderId, Object fieldValue) {
    try {
      switch (fieldOrderId) {
        case 0:
          // Setting does not require being objectbased, so this is how a 0 id becomes a real one.
          // A null or non-Integer value fails outside the catch below.
          objectId = (int)fieldValue;
          return;
      }
      throw new IllegalStateException("unknown field index '" + fieldOrderId + "' in " + getClass());
    }
    catch (IllegalStateException e) {
      throw unwrapState(e);
    }
  }

  @Override
  public final boolean _isObjectbased() {
    try {
      // 0 means "not in an Objectbase", so 0 can never serve as a real id.
      return objectId != 0;
    }
    catch (IllegalStateException e) {
      throw unwrapState(e);
    }
  }


  /**
   * Returns the field value of the field referred by the given index.
   *
   * @param fieldOrderId the position of the field this object potentially contains
   * @return the field value
   */
  @Override
  public final Object txn_get(int fieldOrderId) {
    // Goes through ObjectbaseTrojan instead of the field, so access can be handled per
    // transaction.
    return ObjectbaseTrojan._txn_getFieldValue(this, fieldOrderId);
  }

  /**
   * Sets the field value for the field referred by the given index.
   *
   * @param fieldOrderId the position of the field this object potentially contains
   */
  @Override
  public final void txn_set(Object value, int fieldOrderId) {
    ObjectbaseTrojan._txn_setFieldValue(this, value, fieldOrderId);
  }

  // Objectbase fields --------------------------------------------------------]

  // [Object structure / properties implementation --------------------------------

  /**
   * Protected constructor.
   */
  protected PersistentBeamableObject() {
    super();
  }

  /**
   * Constructor used for reading the object from a reader.
   *
   * @param reader the reader
   * @throws IOException due to I/O
   */
  protected PersistentBeamableObject(BeamableObjectReader reader) throws IOException {
    super(reader);
  }

  // Object structure / properties implementation -----------------------------]

  protected static int _txn_staticFieldCount() {
    // This class contributes one field, objectId. Subclasses add their own counts to it.
    return 1;
  }

  /**
   * Returns its argument unchanged, so the catch blocks rethrow the same exception.
   */
  private static IllegalStateException unwrapState(IllegalStateException e) {
    return e;
  }
}
