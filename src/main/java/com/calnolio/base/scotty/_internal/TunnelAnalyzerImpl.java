/*
 * Analyzes data from one particle tunnel. Each call hands the work to a JSON or a binary analyzer,
 * chosen by the next byte in the tunnel. Both analyzers share that tunnel and a single counter,
 * which callers reach through counter(). newObjectGraph clears the beamables held by both
 * analyzers. close closes the shared tunnel.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.scotty.Counter;
import com.calnolio.base.scotty.tool.TunnelAnalyzer;
import com.calnolio.base.scotty.tool.TunnelAnalyzerVisitor;

import java.io.IOException;

public final class TunnelAnalyzerImpl implements TunnelAnalyzer {
	private final BinaryTunnelAnalyzer binaryAnalyzer;
	private final JsonTunnelAnalyzer jsonAnalyzer;

	private final RParticleTunnel tunnel;
    /**
     * Field initializers run before the constructor body, so the counter already exists when both
     * analyzers receive it.
     */
    private final CounterImpl<TunnelAnalyzer> counter = new CounterImpl<>(this, 0, Integer.MAX_VALUE);

    public TunnelAnalyzerImpl(RParticleTunnel tunnel) {
        this.tunnel = tunnel;
        this.binaryAnalyzer = new BinaryTunnelAnalyzer(this.tunnel, this.counter);
        this.jsonAnalyzer = new JsonTunnelAnalyzer(this.tunnel, this.counter);
    }

    @Override
    public Counter<TunnelAnalyzer> counter() {
        return this.counter;
    }

    @Override
    public boolean available() throws IOException {
        return this.tunnel.available();
    }

    @Override
    public void close() throws IOException {
        this.tunnel.close();
    }

    @Override
    public void newObjectGraph() {
        this.jsonAnalyzer.clearBeamables();
        this.binaryAnalyzer.clearBeamables();
    }

    @Override
    public void analyze(TunnelAnalyzerVisitor visitor) {
        try {
            // For example, '[' or a digit goes to the JSON analyzer, while 0x68 falls to default
            // and goes to the binary analyzer.
            byte firstByte = JsonReader.peekNextByte(this.tunnel);
            // bytes that can start a JSON value
            switch (firstByte) {
                case '{':
                case 't':
                case 'f':
                case 'n':
                case '"':
                case '-':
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
                case '[':
                    this.jsonAnalyzer.analyze(visitor);
                    break;
                default:
                    this.binaryAnalyzer.analyze(visitor);
            }
        } catch (IOException e) {
            // IOExceptions from the peek or from either analyzer reach the visitor and are not
            // thrown to the caller.
            visitor.failed(e);
        }

    }
}
