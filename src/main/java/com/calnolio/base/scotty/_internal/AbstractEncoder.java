/*
 * Declares the write operations that a concrete encoder must supply to serialize an object graph
 * onto a WParticleTunnel. These cover graph start and end, sequences, maps, fields, references,
 * nulls, scalars and primitive arrays with explicit lengths, plus flushing and secret data.
 * Subclasses share the tunnel and two version flags that are worked out once from the transporter
 * settings when the encoder is built.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.TransporterSettings;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

abstract
class AbstractEncoder {

  /**
   * Output target shared by every subclass write method; it is fixed at construction and never
   * replaced.
   */
  final WParticleTunnel tunnel;

  final boolean atLeastV2;

  final boolean atLeastV9;

  AbstractEncoder(WParticleTunnel tunnel, TransporterSettings settings) {
    this.tunnel = tunnel;
    // Both flags compare enum ordinals, so they depend on the Version constants being declared in
    // ascending order. For example, a version declared after V9 sets both flags true, while one
    // declared between V2 and V9 sets only atLeastV2.
    this.atLeastV2 = TransporterSettings.Version.V2.ordinal() <= settings.version.ordinal();
    this.atLeastV9 = TransporterSettings.Version.V9.ordinal() <= settings.version.ordinal();
  }

  abstract void startGraph() throws IOException;
  abstract void endGraph() throws IOException;

  abstract boolean writeString(@NotNull String x) throws IOException;

  abstract void writeSeqStart(int size) throws IOException;
  abstract void writeValueStart() throws IOException;
  abstract void writeElementSeparator(boolean first) throws IOException;
  abstract void writeReference(int b) throws IOException;
  abstract void writeField(MessageFieldDef f) throws IOException;
  abstract void writeBeamable(InternalBeamableDef<?> b, int v) throws IOException;
  abstract void writeEnd() throws IOException;
  abstract void writeMapEnd() throws IOException;
  abstract void writeMapStart(int x) throws IOException;
  abstract void writeSeqEnd() throws IOException;
  abstract void writeNull() throws IOException;
  abstract void writeBooleanValue(boolean v) throws IOException;
  abstract void writeBooleans(boolean @NotNull [] v, int length) throws IOException;
  abstract void writeByte(byte v) throws IOException;
  abstract void writeByte(@NotNull Byte v) throws IOException;
  abstract void writeBytes(byte @NotNull [] v, int l) throws IOException;
  abstract void writeCount(int v) throws IOException;
  abstract void writeInt(@NotNull Integer v) throws IOException;
  abstract void writeInts(int @NotNull [] v, int length) throws IOException;
  abstract void writeLong(long v) throws IOException;
  abstract void writeLong(@NotNull Long v) throws IOException;
  abstract void writeLongs(long @NotNull [] v, int length) throws IOException;
  abstract void writeDouble(double v) throws IOException;
  abstract void writeDouble(@NotNull Double v) throws IOException;
  abstract void writeDoubles(double @NotNull [] v, int length) throws IOException;

  abstract void flushWriter();

  abstract void writeSecret(byte @NotNull[] data) throws IOException;
}
