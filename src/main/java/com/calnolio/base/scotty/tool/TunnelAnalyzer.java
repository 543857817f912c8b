package com.calnolio.base.scotty.tool;

import com.calnolio.base.scotty.Counter;

import java.io.Closeable;
import java.io.IOException;

public interface TunnelAnalyzer extends Closeable {

  /**
   * @return the object counter for {@link TunnelAnalyzer}
   */
  Counter<TunnelAnalyzer> counter();

  boolean available() throws IOException;

  /**
   * Prepares the analyzer for a new object graph; call this before analyzing a new object graph.
   */
  void newObjectGraph();

  /**
   * Analyzes the current object graph, passing its contents to the given {@code visitor}.
   *
   * @param visitor the {@link TunnelAnalyzerVisitor}
   */
  void analyze(TunnelAnalyzerVisitor visitor);

}
