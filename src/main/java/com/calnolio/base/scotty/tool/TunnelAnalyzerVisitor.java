package com.calnolio.base.scotty.tool;

import com.calnolio.base.scotty.TransporterSettings;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface TunnelAnalyzerVisitor {

  void startObjectGraph(TransporterSettings.Version version);

  void endObjectGraph();

  /**
   * Called when a new BeamableObject or BeamableValue starts.
   *
   * @param beamableDef The {@link TunnelAnalyzerBeamableDef} being processed now
   * @param ref         index of this object, if assigned, 0 otherwise
   */
  void startObject(@NotNull TunnelAnalyzerBeamableDef beamableDef, int ref);

  /**
   * Called after ending a BeamableObject, BeamableValue.
   */
  void endObject();

  void handleReference(int ref);

  void handleField(@NotNull TunnelAnalyzerFieldDef field);

  void handleUntypedLong(long value);

  void handleUntypedDouble(double value);

  void handleBoolean(boolean value);

  void handleByte(byte value);

  void handleInt(int value);

  void handleLong(long value);

  void handleDouble(double value);

  void handleNull();

  void handleString(@NotNull String str);

  void handleBooleanArray(boolean[] ary);

  void handleByteArray(byte[] ary);

  void handleIntArray(int[] ary);

  void handleLongArray(long[] ary);

  void handleDoubleArray(double[] ary);

  void startSequence();

  void endSequence();

  /**
   * Called when a new Map has been started.
   */
  void startMap();

  /**
   * Called when the Map is over and done.
   */
  void endMap();

  void failed(@NotNull IOException e);

  void done();

}
