/*
 * Prints each event of a tunnel analysis to a PrintStream, one line per event, indenting nested
 * content. The start calls for objects, sequences and maps each add two spaces of indent, and the
 * matching end calls remove them. So the events must arrive properly paired, or later lines drift.
 * An end call with no matching start leaves a negative count, on which String.repeat throws
 * IllegalArgumentException.
 */
package com.calnolio.base.scotty.tool;

import com.calnolio.base.collection.iterate.BooleanIterable;
import com.calnolio.base.collection.iterate.ByteIterable;
import com.calnolio.base.collection.iterate.DoubleIterable;
import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.LongIterable;
import com.calnolio.base.scotty.TransporterSettings;

import java.io.IOException;
import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;

public class DebugTunnelAnalyzerVisitor implements TunnelAnalyzerVisitor {

  private final PrintStream out;
  /**
   * Number of spaces written before each line. It changes only in steps of two, and starts at zero
   * for a new instance.
   */
  private int indent;

  public DebugTunnelAnalyzerVisitor(PrintStream out) {
    this.out = out;
  }

  @Override
  public void startObjectGraph(TransporterSettings.Version version) {
    writeLine("startObjectGraph: " + version.name());
  }

  @Override
  public void endObjectGraph() {
    writeLine("endObjectGraph");
  }

  @Override
  public void startObject(@NotNull TunnelAnalyzerBeamableDef beamableDef, int ref) {
    // The reference suffix appears only for a positive ref: ref 3 prints "#3", while 0 or below
    // prints nothing.
    writeLine("beamableDef: " + beamableDef.toString() + " (" + (beamableDef.isBinary() ? "Binary" : "JSON") + ")"
        + (ref > 0 ? "#" + ref : ""));
    // Indents before listing fields, so the field lines and all later events nest under this
    // header until endObject undoes it.
    indentIn();
    if (beamableDef.isBinary()) {
      for (int i = 0; i < beamableDef.getBinaryFieldCount(); i++) {
        TunnelAnalyzerFieldDef field = beamableDef.getBinaryFieldDef(i);
        // Fields are numbered from zero in binary field order, e.g. " - 0. int count".
        writeLine(" - " + i + ". " + field.typeName() + " " + field.fieldNameInTunnel());
      }
    }
  }

  @Override
  public void endObject() {
    indentOut();
  }

  @Override
  public void handleReference(int ref) {
    writeLine("ref: " + ref);
  }

  @Override
  public void handleField(@NotNull TunnelAnalyzerFieldDef field) {
    // A null type name is printed as "?".
    writeLine("field: " + (field.typeName() != null ? field.typeName() : "?") + " " + field.fieldNameInTunnel());
  }

  @Override
  public void handleBoolean(boolean value) {
    writeLine("boolean: " + value);
  }

  @Override
  public void handleByte(byte value) {
    writeLine("byte: " + value);
  }

  @Override
  public void handleInt(int value) {
    writeLine("int: " + value);
  }

  @Override
  public void handleLong(long value) {
    writeLine("long: " + value);
  }

  @Override
  public void handleDouble(double value) {
    writeLine("double: " + value);
  }

  @Override
  public void handleUntypedLong(long value) {
    writeLine("untyped long: " + value);
  }

  @Override
  public void handleUntypedDouble(double value) {
    writeLine("untyped double: " + value);
  }

  @Override
  public void handleNull() {
    writeLine("[null]");
  }

  @Override
  public void handleString(@NotNull String str) {
    writeLine("String: '" + str + "'");
  }

  @Override
  public void handleBooleanArray(boolean[] ary) {
    // The array contents come from the iterable's string form.
    writeLine("boolean[]: " + BooleanIterable.of(ary));
  }

  @Override
  public void handleByteArray(byte[] ary) {
    writeLine("byte[]: " + ByteIterable.of(ary));
  }

  @Override
  public void handleIntArray(int[] ary) {
    writeLine("int[]: " + IntIterable.of(ary));
  }

  @Override
  public void handleLongArray(long[] ary) {
    writeLine("long[]: " + LongIterable.of(ary));
  }

  @Override
  public void handleDoubleArray(double[] ary) {
    writeLine("double[]: " + DoubleIterable.of(ary));
  }

  @Override
  public void startSequence() {
    writeLine("Sequence");
    indentIn();
  }

  @Override
  public void endSequence() {
    indentOut();
  }

  @Override
  public void startMap() {
    writeLine("Map");
    indentIn();
  }

  @Override
  public void endMap() {
    indentOut();
  }

  @Override
  public void failed(@NotNull IOException e) {
    writeLine("Failed");
    // The stack trace goes to the same stream without indentation.
    e.printStackTrace(out);
  }

  @Override
  public void done() {
    writeLine("--- Done ---");
  }

  private void writeLine(String str) {
    // Writes the prefix as a separate print, so the indent applies only to this first line of str.
    out.print(" ".repeat(indent));
    out.println(str);
  }

  private void indentIn() {
    indent += 2;
  }

  private void indentOut() {
    indent -= 2;
  }

}
