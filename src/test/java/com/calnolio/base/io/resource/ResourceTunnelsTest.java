/*
 * Reads resources in two ways: by a "res" URI through a named ResourceLoader, and through a
 * caller-supplied opener function. TestLoader serves any ".txt" path, returns null for others, and
 * refuses read permission for one path. The tests check content, missing resources, the denial
 * message and an unknown loader name.
 */
package com.calnolio.base.io.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ResourceTunnelsTest
{
    /** The calling program's loader: serves "/hello.txt", refuses "/secret.txt". */
    public static final class TestLoader extends ResourceLoader
    {
        public TestLoader()
        {
            // The loader is named "test"; a URI's path arrives with a leading slash, so
            // "hello.txt" is served as "at /hello.txt".
            super("test", path -> path.endsWith(".txt") ? new ByteArrayInputStream(("at " + path).getBytes()) : null);
        }

        @Override
        protected boolean grantsRead(String path)
        {
            // Only "/secret.txt" is refused; other paths are readable if the loader yields a
            // stream.
            return !path.equals("/secret.txt");
        }
    }

    @Test
    void readsResourcesThroughARegisteredLoader() throws IOException
    {
        assertEquals("at /hello.txt", new String(ResourceTunnels.read(Uri.ofResource("test", "hello.txt")).readRemaining()));
        StringBuilder seen = new StringBuilder();
        // readAll asks the function for a path per loader id and hands the opened tunnel to the
        // consumer; only the "test" loader's entry is seen here.
        ResourceTunnels.readAll(id -> "/all.txt", (id, tunnel) -> seen.append(id).append(' ').append(new String(tunnel.readRemaining())));
        assertEquals("test at /all.txt", seen.toString());

        // ".bin" paths make the loader return null, which fails the open.
        assertThrows(OpenTunnelFailedException.class, () -> ResourceTunnels.read(Uri.ofResource("test", "x.bin")));
        assertEquals("no permission to read res://test/secret.txt",
                assertThrows(IOException.class, () -> ResourceTunnels.read(Uri.ofResource("test", "secret.txt"))).getMessage());
        // A URI naming no known loader fails with IOException.
        assertThrows(IOException.class, () -> ResourceTunnels.read(Uri.ofResource("no-loader", "x.txt")));
    }

    @Test
    void readsResourcesThroughTheirOpener() throws IOException
    {
        // Reads this test's own class file through Class.getResourceAsStream, relative to the
        // class's package.
        byte[] head = Arrays.copyOf(ResourceTunnels.read(getClass()::getResourceAsStream, "ResourceTunnelsTest.class").readRemaining(), 4);
        // Every Java class file begins with these four magic bytes.
        assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE }, head);
        // getResourceAsStream returns null for an absent resource, which fails the open.
        assertThrows(OpenTunnelFailedException.class, () -> ResourceTunnels.read(getClass()::getResourceAsStream, "missing"));
    }
}
