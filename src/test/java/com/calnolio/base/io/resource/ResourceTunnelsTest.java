package com.calnolio.base.io.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceTunnelsTest
{
    /** The calling program's loader: serves "/hello.txt", refuses "/secret.txt". */
    public static final class TestLoader extends ResourceLoader
    {
        public TestLoader()
        {
            super("test", path -> path.endsWith(".txt") ? new ByteArrayInputStream(("at " + path).getBytes()) : null);
        }

        @Override
        protected boolean grantsRead(String path)
        {
            return !path.equals("/secret.txt");
        }
    }

    /**
     * Registers TestLoader as a service before ResourceLoader first loads its services. The tests run inside the
     * library's module, where class path services are ignored, so it is defined again by a loader of the class path.
     */
    @BeforeAll
    static void registerLoader(@TempDir Path dir) throws Exception
    {
        Path services = Files.writeString(dir.resolve("services"), TestLoader.class.getName());
        ClassLoader loader = new ClassLoader(ResourceTunnelsTest.class.getClassLoader())
        {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                if (!name.equals(TestLoader.class.getName()) || findLoadedClass(name) != null)
                {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = TestLoader.class.getResourceAsStream("ResourceTunnelsTest$TestLoader.class"))
                {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                }
                catch (IOException e)
                {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public Enumeration<URL> getResources(String name) throws IOException
            {
                return name.endsWith(ResourceLoader.class.getName()) ? Collections.enumeration(Arrays.asList(services.toUri().toURL()))
                        : super.getResources(name);
            }
        };
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try
        {
            assertEquals(1, ResourceLoader.loaders.size());
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    @Test
    void readsResourcesThroughARegisteredLoader() throws IOException
    {
        assertEquals("at /hello.txt", new String(ResourceTunnels.read(Uri.ofResource("test", "hello.txt")).readRemaining()));
        StringBuilder seen = new StringBuilder();
        ResourceTunnels.readAll(id -> "/all.txt", (id, tunnel) -> seen.append(id).append(' ').append(new String(tunnel.readRemaining())));
        assertEquals("test at /all.txt", seen.toString());

        assertThrows(OpenTunnelFailedException.class, () -> ResourceTunnels.read(Uri.ofResource("test", "x.bin")));
        assertEquals("no permission to read res://test/secret.txt",
                assertThrows(IOException.class, () -> ResourceTunnels.read(Uri.ofResource("test", "secret.txt"))).getMessage());
        assertThrows(IOException.class, () -> ResourceTunnels.read(Uri.ofResource("no-loader", "x.txt")));
    }

    @Test
    void readsResourcesThroughTheirOpener() throws IOException
    {
        byte[] head = Arrays.copyOf(ResourceTunnels.read(getClass()::getResourceAsStream, "ResourceTunnelsTest.class").readRemaining(), 4);
        assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE }, head);
        assertThrows(OpenTunnelFailedException.class, () -> ResourceTunnels.read(getClass()::getResourceAsStream, "missing"));
    }
}
