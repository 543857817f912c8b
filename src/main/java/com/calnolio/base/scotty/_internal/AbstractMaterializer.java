/*
 * Reads object graphs from an RParticleTunnel, choosing JSON or binary decoding by inspecting the
 * first byte of each graph. A graph is bracketed by startObjectGraph and endObjectGraph. Between
 * those calls a decoder and a reference handler taken from the current settings exist, and
 * readWith hands that decoder to a caller-supplied reading function. Settings may only be replaced
 * while no graph is in progress, and close ends any open graph before closing the tunnel.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty.Counter;
import com.calnolio.base.scotty.Legacy;
import com.calnolio.base.scotty.MaterializerReferenceHandler;
import com.calnolio.base.scotty.MaterializerSettings;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

abstract class AbstractMaterializer<THIS extends MaterializerMethods<THIS>> implements MaterializerMethods<THIS> {

  final RParticleTunnel tunnel;
  final boolean unsafe;
  /**
   * Tracks nesting across a graph; startObjectGraph starts it and endObjectGraph asserts that its
   * depth has returned to zero.
   */
  final CounterImpl counter;

  private MaterializerSettings settings = MaterializerSettings.of();
  private Legacy legacy = new Legacy();
  MaterializerReferenceHandler referenceHandler;
  /**
   * Non-null exactly while a graph is in progress, which is the whole test behind
   * isObjectGraphInProgress and the settings guard.
   */
  private ObjectDecoder decoder;

  private boolean open = true;

  AbstractMaterializer(@NotNull RParticleTunnel tunnel, boolean unsafe) {
    this.tunnel = tunnel;
    this.unsafe = unsafe;
    counter = new CounterImpl<THIS>((THIS) this, 0L, Integer.MAX_VALUE);
    assert tunnel.isOpen();
  }

  @Override
  public final boolean isObjectGraphInProgress() {
    return decoder != null;
  }

  @Override
  public final THIS startObjectGraph() throws IOException {
    Checks.checkState(!isObjectGraphInProgress());

    // The byte only classifies the encoding. A brace, bracket, minus sign, digit, quote or the
    // n/t/f that starts null/true/false means JSON; anything else is treated as binary.
    final byte b = JsonReader.peekNextByte(tunnel);
    switch (b) {
      // json start.
      case '{':
      case '[':
      case '-': // start of a negative number
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
      case '"':
      case 'n':
      case 't':
      case 'f':
        if (decoder instanceof BeamDecoderImpl) {
          throw new IOException("encoding switched from Binary to Json while materializing");
        }
        if (decoder == null) {
          // A fresh handler is taken from the settings supplier for each graph, so settings
          // replaced between graphs apply to the next one.
          referenceHandler = settings.referenceHandlerSupplier.get();
          decoder = new ScottyJsonDecoder(this);
        }
        break;
      default:
        if (decoder instanceof ScottyJsonDecoder) {
          throw new IOException("encoding switched from Json to Binary while materializing");
        }
        if (decoder == null) {
          referenceHandler = settings.referenceHandlerSupplier.get();
          decoder = new BeamDecoderImpl(this);
        }
    }

    counter.startGraph();
    return (THIS) this;
  }

  @Override
  public final THIS endObjectGraph() throws IOException {
    Checks.checkState(isObjectGraphInProgress());
    // If expectEnd throws, decoder is not cleared, so the graph still counts as in progress and
    // settings stay locked.
    decoder.expectEnd();
    assert counter.depth() == 0  : "beam stack depth did not return to 0 in endObjectGraph()";
    // Clearing the decoder is what lets the next startObjectGraph pass its state check and lets
    // settings be changed again.
    decoder = null;
    referenceHandler = null;
    return (THIS) this;
  }

  @Override public final MaterializerSettings settings() {
    return settings;
  }
  @Override public final THIS settings(MaterializerSettings settings) {
    if (decoder != null) {
      throw new IllegalStateException("settings can't be changed while materializing an object graph");
    }
    this.settings = settings;
    return (THIS) this;
  }

  @Override
  public final Counter<THIS> counter() {
    return counter;
  }
  
  @Override
  public final THIS legacy(Legacy legacy) {
    this.legacy = legacy;
    return (THIS) this;
  }
  @Override
  public final Legacy legacy() {
    return legacy;
  }
  
  @Override
  public final boolean isOpen() {
    return open;
  }

  @Override public final void close() throws IOException {
    // A repeated close returns immediately.
    if (!open) return;
    try {
      if (isObjectGraphInProgress())
        endObjectGraph();
    } finally {
      tunnel.close();
      open = false;
    }
  }

  @Override
  public final boolean available() throws IOException {
    return tunnel.available();
  }

  @Override
  public final @NotNull String debugInfo() {
    // Produces, for example, "SafeMaterializer->" followed by the tunnel's own debug text.
    return (unsafe ? "UnsafeMaterializer" : "SafeMaterializer") + "->" + tunnel.debugInfo();
  }

  final <T> T readWith(IoFunction<ValueReader, T> reader) throws IOException {
    // Reading outside a graph is rejected before the reader function sees the decoder.
    Checks.checkState(isObjectGraphInProgress());
    return reader.apply(decoder);
  }

}
