package com.calnolio.base.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.string.Text;

import org.junit.jupiter.api.Test;

class MiscTest
{
    @Test
    void valuesPrintAndBeam()
    {
        Uuid uuid = Uuid.of("123e4567-e89b-12d3-a456-426614174000");
        assertEquals("123E4567-E89B-12D3-A456-426614174000", uuid.toString());
        assertEquals(uuid, Scotty.replicate(uuid));
        assertSame(Bool.FALSE, Scotty.replicate(Bool.of(false)));
        assertSame(OperatingSystem.MAC_OS, Scotty.replicate(OperatingSystem.MAC_OS));
        assertEquals(System.getProperty("os.name").startsWith("Linux"), OperatingSystem.isLinux());
        ProxySettings proxy = ProxySettings.of(ProxySettings.Type.INDIVIDUAL, Text.of("proxy:8080"), Text.of("bob"), Password.of("pw".toCharArray()), false);
        assertEquals(proxy, Scotty.replicate(proxy));
        assertEquals(ProxySettings.NO_PROXY, Scotty.replicate(ProxySettings.NO_PROXY));
    }
}
