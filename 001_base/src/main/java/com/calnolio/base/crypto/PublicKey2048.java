/*
 * Wraps a byte list in a value object that can be beamed. An instance is built either through of
 * or read back from a BeamableObjectReader, and writeKey writes it back out. Both ways of building
 * one end with a validation call against BEAM_INFO. Equality and hashing depend only on the byte
 * list.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class PublicKey2048 extends FacelessBeamableValue {

  // object --------------------------------------------------------------------------------------------------------------

  public static final BeamInfo<PublicKey2048> BEAM_INFO = BeamInfo.of(PublicKey2048.class, 779, 2_213);

  /**
   * This is the object's only state. Both equals and hashCode use it, and writeKey writes only
   * this field.
   */
  public final IByteList bytes;

  public static PublicKey2048 of(@NotNull IByteList bytes) {
    return new PublicKey2048(bytes);
  }

  private PublicKey2048(@NotNull IByteList bytes) {
    this.bytes = bytes;
    // Validation runs after the field is assigned, so the check sees the finished object.
    BEAM_INFO.validate(this);
  }

  // beaming -------------------------------------------------------------------------------------------------------------

  PublicKey2048(BeamableObjectReader reader) throws IOException {
    // The superclass reads its own part from the reader before this class reads its field.
    super(reader);
    // The byte list is read from the position named "bytes". It is the only field read, matching
    // writeKey, which writes nothing but value.bytes.
    bytes = reader.position("bytes").readBeamable(IByteList.class);
    // The read path ends with the same BEAM_INFO validation as the private constructor.
    reader.validate(this, BEAM_INFO);
  }

  static void writeKey(PublicKey2048 value, ValueWriter writer) throws IOException {
    writer.writeBeamable(value.bytes);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  // standard stuff ------------------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PublicKey2048)) {
      return false;
    }
    var objCasted = (PublicKey2048)obj;
    // Two keys are equal when Objects.equals holds for their byte lists, so equality is decided by
    // IByteList's own equals.
    return Objects.equals(this.bytes, objCasted.bytes);
  }

  @Override
  public int hashCode() {
    // This uses the same single field as equals, so equal keys give equal hashes.
    return Objects.hashCode(this.bytes);
  }

}
