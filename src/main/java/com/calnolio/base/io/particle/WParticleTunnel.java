/*
 * Interface for writing primitives, code points and character sequences on top of WByteTunnel.
 * Every method returns the tunnel itself so that calls can be chained.
 */
package com.calnolio.base.io.particle;

import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Provides write methods for basic data types and character sequences.
 */
public interface WParticleTunnel extends WByteTunnel
{

    /**
     * This override only narrows the return type, so a raw buffer write can sit in the same chain
     * as the typed writes.
     */
    @Override
    WParticleTunnel write(@NotNull final ByteBuffer src) throws IOException;

    WParticleTunnel writeByte(byte data) throws IOException;

    WParticleTunnel writeShort(short data) throws IOException;

    WParticleTunnel writeInt(int data) throws IOException;

    WParticleTunnel writeLong(long data) throws IOException;

    WParticleTunnel writeFloat(float data) throws IOException;

    WParticleTunnel writeDouble(double data) throws IOException;

    WParticleTunnel writeCodePoint(int codePoint) throws IOException;

    WParticleTunnel writeCharSequence(@NotNull CharSequence sequence) throws IOException;

}
