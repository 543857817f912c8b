/*
 * Describes one class met while analyzing a tunnel: its name when known, its vendor and class ids,
 * whether it contains `$ref`, and for binary tunnels its field defs. A null field list marks a
 * JSON class, so `isBinary` is false and the field count is 0.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.tool.TunnelAnalyzerBeamableDef;
import com.calnolio.base.scotty.tool.TunnelAnalyzerFieldDef;

import org.jetbrains.annotations.Nullable;

/**
 * A class as found in a tunnel by the tunnel analyzers.
 */
final class ClassDescriptor implements TunnelAnalyzerBeamableDef {
  @Nullable private final String className;
  private final int vendorId;
  private final int classId;
  private final boolean contains$ref;
  /**
   * Null exactly for descriptors made by `of`.
   */
  @Nullable private final IList<? extends TunnelAnalyzerFieldDef> fields;

  private ClassDescriptor(@Nullable String className, int vendorId, int classId, boolean contains$ref,
      @Nullable IList<? extends TunnelAnalyzerFieldDef> fields) {
    this.className = className;
    this.vendorId = vendorId;
    this.classId = classId;
    this.contains$ref = contains$ref;
    this.fields = fields;
  }

  /** A class found in a JSON tunnel: its fields are named where they are written. */
  static ClassDescriptor of(@Nullable String className, int vendorId, int classId) {
    // `of` always records `contains$ref` as false.
    return new ClassDescriptor(className, vendorId, classId, false, null);
  }

  /** A class found in a binary tunnel with its field layout. */
  static ClassDescriptor create(String className, int vendorId, int classId, boolean contains$ref,
      IList<? extends TunnelAnalyzerFieldDef> fields) {
    return new ClassDescriptor(className, vendorId, classId, contains$ref, fields);
  }

  @Override
  public @Nullable String className() {
    return className;
  }

  @Override
  public int vendorId() {
    return vendorId;
  }

  @Override
  public int classId() {
    return classId;
  }

  @Override
  public boolean contains$ref() {
    return contains$ref;
  }

  @Override
  public boolean isBinary() {
    return fields != null;
  }

  @Override
  public int getBinaryFieldCount() {
    // Zero for JSON descriptors, so counting loops skip them without a null check.
    return fields == null ? 0 : fields.size();
  }

  @Override
  public TunnelAnalyzerFieldDef getBinaryFieldDef(int index) {
    // Precondition: `isBinary()` is true; the assert checks this only when assertions are enabled.
    assert fields != null;
    return fields.get(index);
  }

  @Override
  public String toString() {
    // An unknown class name prints as "?" before the colon and the beam id.
    return (className == null ? "?" : className) + ":" + BeamId.toString(vendorId, classId, false);
  }
}
