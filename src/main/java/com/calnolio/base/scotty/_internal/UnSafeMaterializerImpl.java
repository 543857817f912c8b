/*
 * Reads one value through the base materializer's readWith, with the superclass flag set to true.
 * Otherwise it matches SafeMaterializerImpl.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty.UnsafeMaterializer;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of one object graph materialization.
 */
public final class UnSafeMaterializerImpl extends AbstractMaterializer<UnsafeMaterializer> implements UnsafeMaterializer {
    public UnSafeMaterializerImpl(@NotNull RParticleTunnel tunnel) {
        super(tunnel, true);
    }

    @Override
    public <T> T materializeValueUnsafe(IoFunction<ValueReader, T> reader) throws IOException {
        // The reader function consumes the stream, and its result is returned unchanged.
        return readWith(reader);
    }
}
