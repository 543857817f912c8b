/*
 * Pushes 5000 bytes through a pipe of capacity 16, writing on a pool thread while the test thread
 * reads, and checks that every byte arrives in order.
 */
package com.calnolio.base.io.pipe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class PipeTest
{
    @Test
    void carriesMoreThanItsCapacityFromAWritingThreadToTheReader() throws Exception
    {
        Pipe pipe = Pipe.of(16);
        String text = "pipe ".repeat(1000);
        CompletableFuture<Void> writer = CompletableFuture.runAsync(() ->
        {
            // Try-with-resources closes the write tunnel once all text is written.
            try (var w = pipe.writeTunnel())
            {
                w.write(ByteBuffer.wrap(text.getBytes()));
            }
            catch (Exception e)
            {
                // A Runnable cannot throw checked exceptions, so failures are wrapped;
                // writer.get() rethrows them on the test thread.
                throw new RuntimeException(e);
            }
        });
        assertEquals(text, new String(pipe.readTunnel().readRemaining()));
        writer.get();
    }
}
