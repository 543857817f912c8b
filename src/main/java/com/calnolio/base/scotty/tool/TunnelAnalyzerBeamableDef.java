package com.calnolio.base.scotty.tool;

import org.jetbrains.annotations.Nullable;

public interface TunnelAnalyzerBeamableDef {

  /**
   * @return the class name of this BeamableDef if known, null otherwise
   */
  @Nullable
  String className();

  int vendorId();

  int classId();

  boolean contains$ref();

  boolean isBinary();

  int getBinaryFieldCount();

  /**
   * @param index the index of the binary field
   * @return the field
   */
  TunnelAnalyzerFieldDef getBinaryFieldDef(int index);

}
