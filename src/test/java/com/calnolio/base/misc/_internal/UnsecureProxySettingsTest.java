/*
 * Beams an `UnsecureProxySettings`, which holds its password as a plain string, with V1 JSON. It
 * then materializes those bytes as `ProxySettings`, expecting the string to become a `Password`.
 * The last `ProxySettings` argument is expected to be true, a value the four-argument old settings
 * never carry.
 */
package com.calnolio.base.misc._internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.TransporterSettings.Encoding;
import com.calnolio.base.scotty.TransporterSettings.Version;
import com.calnolio.base.string.Text;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class UnsecureProxySettingsTest
{
    @Test
    void oldPlainPasswordSettingsAreReadAsProxySettings() throws IOException
    {
        byte[] old = Scotty.beam(TransporterSettings.of(Version.V1, Encoding.JSON),
                new UnsecureProxySettings(ProxySettings.Type.INDIVIDUAL, "proxy:8080", "bob", "pw"));
        assertEquals(ProxySettings.of(ProxySettings.Type.INDIVIDUAL, Text.of("proxy:8080"), Text.of("bob"), Password.of("pw".toCharArray()), true),
                Scotty.materialize(old, ProxySettings.class));
    }
}
