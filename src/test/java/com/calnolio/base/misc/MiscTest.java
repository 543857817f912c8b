package com.calnolio.base.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.string.Text;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class MiscTest
{
    private static <T extends Beamable> T beamed(T value, Class<T> type) throws IOException
    {
        return Scotty.materialize(Scotty.beam(TransporterSettings.Version.V9, TransporterSettings.Encoding.BINARY, value), type);
    }

    @Test
    void valuesPrintAndBeam() throws IOException
    {
        Uuid uuid = Uuid.of("123e4567-e89b-12d3-a456-426614174000");
        assertEquals("123E4567-E89B-12D3-A456-426614174000", uuid.toString());
        assertEquals(uuid, beamed(uuid, Uuid.class));
        assertSame(Bool.FALSE, beamed(Bool.of(false), Bool.class));
        assertSame(OperatingSystem.MAC_OS, beamed(OperatingSystem.MAC_OS, OperatingSystem.class));
        ProxySettings proxy = ProxySettings.of(ProxySettings.Type.INDIVIDUAL, Text.of("proxy:8080"), Text.of("bob"), Password.of("pw".toCharArray()), false);
        assertEquals(proxy, beamed(proxy, ProxySettings.class));
        assertEquals(ProxySettings.NO_PROXY, beamed(ProxySettings.NO_PROXY, ProxySettings.class));
    }

    @Test
    void operatingSystemIsDetected()
    {
        String name = System.getProperty("os.name").toLowerCase();
        assertTrue(OperatingSystem.isLinux() == name.startsWith("linux") && OperatingSystem.isWindows() == name.startsWith("windows"));
        assertEquals(name.startsWith("mac"), OperatingSystem.get() == OperatingSystem.MAC_OS);
    }
}
