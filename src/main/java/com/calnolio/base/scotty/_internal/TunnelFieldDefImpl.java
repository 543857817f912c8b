/*
 * Immutable pair of a field's declared type name, which may be null, and its name in the tunnel,
 * exposed through TunnelAnalyzerFieldDef.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.tool.TunnelAnalyzerFieldDef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TunnelFieldDefImpl implements TunnelAnalyzerFieldDef {
  @Nullable
  private final String declaredTypeName;
  @NotNull
  private final String tunnelFieldName;

  TunnelFieldDefImpl(
      @Nullable String declaredTypeName,
      @NotNull String tunnelFieldName
  ) {
    this.declaredTypeName = declaredTypeName;
    this.tunnelFieldName = tunnelFieldName;
  }


  /**
   * Returns null when no declared type name was given.
   */
  @Override
  @Nullable
  public String typeName() {
    return declaredTypeName;
  }

  @Override
  @NotNull
  public String fieldNameInTunnel() {
    return tunnelFieldName;
  }
}
