package com.calnolio.base.scotty.tool;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TunnelAnalyzerFieldDef {

  /**
   * @return the type name for this field if known, null otherwise
   */
  @Nullable
  String typeName();

  /**
   * @return the field name for this field as stored in the tunnel
   */
  @NotNull
  String fieldNameInTunnel();
}
