package com.calnolio.base.io.particle;

import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;

public interface RParticleTunnel extends RByteTunnel
{

    short readShort() throws IOException;

    default void skip(final int numberOfBytesToSkip) throws IOException
    {
        for (int i = 0; i < numberOfBytesToSkip; i++)
            readByte();
    }

    /**
     * @return Whether more bytes are available.
     * This depends on the end of the underlying tunnel and not on the size of the particles
     * found in the tunnel.
     */
    @Override
    boolean available() throws IOException;

    byte readByte() throws IOException;

    default byte peekByte() throws IOException
    {
        final byte result = readByte();
        undoReadByte();
        return result;
    }

    byte[] peekBytes(int numberOfBytesToRead) throws IOException;

    int readUnsignedByte() throws IOException;

    void undoReadByte();

    int readInt() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    double readDouble() throws IOException;

    int readCodePoint() throws IOException;


}
