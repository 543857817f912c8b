/*
 * Reads a particle tunnel in a single pass and reports the object graph it contains to a visitor.
 * analyze asks the subclass whether the stream is V9 and, if so, clears the class table; it then
 * hands control to readObjects. Subclasses share a stack of pending T values and a table of class
 * definitions. Read errors and truncated input are passed to visitor.failed instead of being
 * thrown.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.sugar.WStack;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.tool.TunnelAnalyzerBeamableDef;
import com.calnolio.base.scotty.tool.TunnelAnalyzerVisitor;
import com.calnolio.base.sugar.DuplicateElementException;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.Nullable;

abstract class AbstractTunnelReader<T> {
  enum Progress {
    CONTINUE,
    DONE
  }

  final RParticleTunnel tunnel;
  final CounterImpl<?> counter;

  final WStack<T> stack = WStack.of();
  boolean isV9;

  private final WMap<Long, TunnelAnalyzerBeamableDef> beamables = WMap.of();

  AbstractTunnelReader(RParticleTunnel tunnel, CounterImpl<?> counter) {
    this.tunnel = tunnel;
    this.counter = counter;
  }

  abstract boolean detectV9();

  abstract AbstractTunnelReader.Progress readObjects(TunnelAnalyzerVisitor visitor)
      throws IOException;

  final void analyze(TunnelAnalyzerVisitor visitor) {
    try {
      assert tunnel.available();

      isV9 = detectV9();
      if (isV9) {
        this.clearBeamables();
        visitor.startObjectGraph(TransporterSettings.Version.V9);
      }

      if (this.readObjects(visitor) == AbstractTunnelReader.Progress.DONE) return;

      // readObjects stopped without reporting DONE, so input ended. That is only a clean finish
      // when nothing is pending and the stream was not V9.
      if (!stack.isEmpty() || isV9) {
        visitor.failed(
            new CorruptTunnelException(
                tunnel, "unexpected eof, still " + stack.size() + " elements on the stack, v9=" + isV9));
        return;
      }
      visitor.done();
    } catch (IOException e) {
      visitor.failed(e);
    }
  }

  final void clearBeamables() {
    // Clearing is only valid between top-level graphs, when no element is still pending.
    assert stack.isEmpty();
    this.beamables.clear();
  }

  /**
   * expectedTag is used only in the error message, for a tag that arrives when no enclosing
   * element is open.
   */
  final T peekStack(byte expectedTag) throws IOException {
    if (stack.isEmpty())
      throw new CorruptTunnelException(
          tunnel, "unexpected byte: 0x" + Numerics.toHex2(expectedTag) + " at root level");

    return stack.peek();
  }

  final TunnelAnalyzerBeamableDef getOrCreateBeamable(
      @Nullable String className, int vendorId, int classId) {
    long key = BeamRegistry.key(vendorId, classId);
    return beamables.presentReturningValue(key, () -> ClassDescriptor.of(className, vendorId, classId));
  }

  final void putBeamable(TunnelAnalyzerBeamableDef def, int classNo) throws IOException {
    try {
      // A classNo of -1 takes the next sequential number. For example, with 3 entries already
      // stored, the def goes under 3. A number that is already taken becomes a
      // CorruptTunnelException.
      this.beamables.inject((long) (classNo == -1 ? this.beamables.size() : classNo), def);
    } catch (DuplicateElementException e) {
      throw new CorruptTunnelException(
              tunnel,
          "duplicate classNo in stream: "
              + def.className()
              + ":"
              + def.vendorId()
              + "-"
              + def.classId()
              + ", classNo is "
              + classNo);
    }
  }

  final TunnelAnalyzerBeamableDef getBeamable(int classNo) throws IOException {
    try {
      // An unknown class number means the stream refers to a definition it never declared.
      return this.beamables.get((long) classNo);
    } catch (NoSuchElementException e) {
      throw new CorruptTunnelException(tunnel, "classNo " + classNo + " not found");
    } 
  }
}
