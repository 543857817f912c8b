package com.calnolio.base.io.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.Uri;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ResourceTunnelsTest
{
    @Test
    void readsResourcesThroughTheirOpener() throws IOException
    {
        byte[] head = Arrays.copyOf(ResourceTunnels.read(getClass()::getResourceAsStream, "ResourceTunnelsTest.class").readRemaining(), 4);
        assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE }, head);
        assertThrows(OpenTunnelFailedException.class, () -> ResourceTunnels.read(getClass()::getResourceAsStream, "missing"));
        assertThrows(IOException.class, () -> ResourceTunnels.read(Uri.ofResource("no-loader", "x.txt")));
    }
}
