/*
 * Reads one value through the base materializer's readWith, with the superclass flag set to false.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.scotty.SafeMaterializer;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class SafeMaterializerImpl extends AbstractMaterializer<SafeMaterializer> implements SafeMaterializer {
	public SafeMaterializerImpl(@NotNull RParticleTunnel tunnel) {
		super(tunnel, false);
	}

    @Override
    public <T> T materializeValue(IoFunction<ValueReader, T> reader) throws IOException {
        return readWith(reader);
    }
}
