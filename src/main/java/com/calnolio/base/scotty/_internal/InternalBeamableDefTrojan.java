/*
 * Gives code outside the definition class read access to a beamable definition's class, name and
 * field layout. A BeamId is looked up in BeamRegistry, following one exported-info redirect, and a
 * flat field index is then mapped across the inheritance chain: inherited slots come first, then
 * declared fields, then transient fields.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.BeamId;

import org.jetbrains.annotations.NotNull;

public final class InternalBeamableDefTrojan {
  private InternalBeamableDefTrojan() {}

  @NotNull
  public static Class<?> getBeamableClass(@NotNull InternalBeamableDef<?> d) {
    return d.beamInfo.clazz;
  }

  @NotNull
  public static String getClassName(@NotNull InternalBeamableDef<?> d) {
    return d.className();
  }

  public static String getFieldNameInTunnel(BeamId id, int fieldIndex) {
    return fieldNameAt(findBeamableDef(id), fieldIndex);
  }

  public static int getTotalFieldCount(BeamId id) {
    final InternalBeamableDef<?> beamableDef = findBeamableDef(id);
    // The total counts both kinds of field because transient fields take index slots alongside the
    // declared ones.
    return beamableDef.transientFieldCount + beamableDef.fieldCount;
  }

  public static boolean isTransientField(BeamId id, int fieldIndex) {
    return isTransientFieldAt(findBeamableDef(id), fieldIndex);
  }

  /**
   * Only one redirect is followed, and the definition reached by it is returned without checking
   * it for a further redirect.
   */
  private static InternalBeamableDef<?> findBeamableDef(final BeamId id) {
    InternalBeamableDef<?> result = requireBeamableDef(id);
    if (result.beamInfo.exportedBeamInfo == null) {
      return result;
    }

    assert result.beamInfo.kind == InternalBeamInfo.Kind.INTERNAL;

    result = requireBeamableDef(result.beamInfo.exportedBeamInfo.beamId());

    return result;
  }

  @NotNull
  private static InternalBeamableDef<?> requireBeamableDef(final BeamId id) {
    // A missing registration is treated as a broken invariant and throws rather than returning
    // null.
    InternalBeamableDef<?> result = BeamRegistry.getBeamableDefOrNull(id.vendorId, id.classId);
    if (result == null) {
      throw new IllegalStateException("No BeamableDef found for BeamId "
          + BeamId.toString(id.vendorId, id.classId, true));
    }
    return result;
  }

  private static String fieldNameAt(InternalBeamableDef<?> beamableDef, final int fieldIndex) {
    InternalBeamableDef<?> parent = beamableDef.parentDef();
    // Example: a parent with 3 fields and 1 transient field gives an offset of 4, so index 5 is
    // declared field 1 of this definition.
    int offset = parent.fieldCount + parent.transientFieldCount;
    if (fieldIndex < offset) { // inherited fields
      return fieldNameAt(parent, fieldIndex);
    }

    int declaredFieldIndex = fieldIndex - offset;
    if (declaredFieldIndex < beamableDef.declaredFields().size()) {
      return beamableDef.declaredFields().get(declaredFieldIndex).fieldInMessageName; // declared fields
    }

    // Continuing the example with 2 declared fields, index 6 is declaredFieldIndex 2, which lands
    // on transient field 0.
    return beamableDef.transientFields()
        // transient fields
        .get(declaredFieldIndex - beamableDef.declaredFields().size()).fieldName;
  }

  private static boolean isTransientFieldAt(InternalBeamableDef<?> beamableDef,
      final int fieldIndex) {
    InternalBeamableDef<?> parent = beamableDef.parentDef();
    int offset = parent.fieldCount + parent.transientFieldCount;
    if (fieldIndex < offset) { // inherited fields
      return isTransientFieldAt(parent, fieldIndex);
    }

    int declaredFieldIndex = fieldIndex - offset;
    // Any slot past the declared fields is one of the transient fields.
    return declaredFieldIndex >= beamableDef.declaredFields().size();
  }
}
