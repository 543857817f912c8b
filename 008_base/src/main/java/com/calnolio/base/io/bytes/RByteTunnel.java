package com.calnolio.base.io.bytes;

import com.calnolio.base.io.RTunnel;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface RByteTunnel extends ByteTunnel, RTunnel {
    /**
     * @return true if there is a byte to be read, false otherwise
     */
    boolean available() throws IOException;

    /**
     * read as many bytes from the tunnel as were free in the buffer
     *
     * @param wBuffer to fill
     * @return wBuffer but filled
     */
    ByteBuffer read(ByteBuffer wBuffer) throws IOException;

    /**
     * fill the buffer with bytes out of this tunnel
     *
     * @param wBuffer to fill
     * @return wBuffer but filled
     * @throws IOException if the buffer could not be filled
     */
    default ByteBuffer readAll(ByteBuffer wBuffer) throws IOException {
        // Any failure, including a short read, surfaces as IOException, so the buffer is never
        // returned partly filled.
        try {
            while (wBuffer.hasRemaining() && available()) {
                try {
                    read(wBuffer);
                } catch (IOException error) {
                    throw passThrough(error);
                }
            }
            if (wBuffer.hasRemaining()) {
                throw new IOException("could not read all bytes");
            }
            return wBuffer;
        } catch (IOException error) {
            throw passThrough(error);
        }
    }

    default void transferRemaining(WByteTunnel target) throws IOException {
        // A 16 KiB (0x4000) staging buffer is reused for every chunk.
        ByteBuffer byteBuff = ByteBuffer.allocate(0x4000);
        try {
            while (InternalIOSugar.readAndReturnNumberOfBytesRead(this, byteBuff) > 0) {
                target.write(byteBuff.flip());
                // A write may take only part of the buffer, so keep writing until it is drained
                // before clearing it for the next read.
                while (byteBuff.hasRemaining()) {
                    target.write(byteBuff);
                }
                byteBuff.clear();
            }
        } catch (IOException error) {
            throw passThrough(error);
        }
    }

    default byte[] readRemaining() throws IOException {
        // The data is collected in memory because the remaining length is not known upfront.
        WRamTunnel localTunnel = RamTunnels.of();
        transferRemaining(localTunnel);
        return localTunnel.start().readRemaining();
    }

    /**
     * Returns the same exception unchanged, so rethrowing it keeps its type and stack trace.
     */
    private static IOException passThrough(IOException error) {
        return error;
    }
}
