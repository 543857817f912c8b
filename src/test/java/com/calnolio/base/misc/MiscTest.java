/*
 * Round-trips the misc value types through `Scotty.replicate` and checks their text forms. `Uuid`
 * prints in upper case. `Bool.FALSE`, enum constants and `ProxySettings.NO_PROXY` come back as the
 * same or equal instances. `CellAddress` converts between column letters with row digits and
 * zero-based coordinates. `OperatingSystem` and `CpuArchitecture` are compared with the JVM's
 * os.name and os.arch properties.
 */
package com.calnolio.base.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.string.Text;

import java.util.List;

import org.junit.jupiter.api.Test;

class MiscTest
{
    @Test
    void valuesPrintAndBeam()
    {
        Uuid uuid = Uuid.of("123e4567-e89b-12d3-a456-426614174000");
        // The lower-case hex given to `of` is printed in upper case.
        assertEquals("123E4567-E89B-12D3-A456-426614174000", uuid.toString());
        assertEquals(uuid, Scotty.replicate(uuid));
        // `assertSame`: replicating `Bool.of(false)` must yield the shared `Bool.FALSE` instance,
        // not a fresh object.
        assertSame(Bool.FALSE, Scotty.replicate(Bool.of(false)));
        assertSame(OperatingSystem.MAC_OS, Scotty.replicate(OperatingSystem.MAC_OS));
        assertEquals(System.getProperty("os.name").startsWith("Linux"), OperatingSystem.isLinux());
        ProxySettings proxy = ProxySettings.of(ProxySettings.Type.INDIVIDUAL, Text.of("proxy:8080"), Text.of("bob"), Password.of("pw".toCharArray()), false);
        assertEquals(proxy, Scotty.replicate(proxy));
        assertEquals(ProxySettings.NO_PROXY, Scotty.replicate(ProxySettings.NO_PROXY));
    }

    @Test
    void uuidAndCellAddressReadBackTheirText()
    {
        Uuid random = Uuid.ofRandom();
        // The random id's own text parses back to an equal `Uuid`.
        assertEquals(random, Uuid.of(random.toString()));
        assertThrows(IllegalArgumentException.class, () -> Uuid.of("not-a-uuid"));
        CellAddress ab12 = CellAddress.of("AB12");
        // Columns count from A = 0, so Z is 25, AA is 26 and AB is 27. The row in the text is
        // one-based while y is zero-based, so "12" gives y = 11 and y = 0 prints as row 1.
        assertEquals("27 11 AB12 Z1 AA1", ab12.x() + " " + ab12.y() + " " + ab12 + " " + CellAddress.of(25, 0) + " " + CellAddress.of(26, 0));
        assertEquals(ab12, CellAddress.of(27, 11));
        assertEquals(ab12, Scotty.replicate(ab12));
        // Rejected forms: a lower-case letter, a digit first, a letter after the digits, row 0 and
        // the empty string.
        for (String bad : List.of("a1", "1A", "A1B", "A0", ""))
        {
            assertThrows(IllegalArgumentException.class, () -> CellAddress.of(bad));
        }
        // A negative x is refused with a message naming the field and the value.
        assertEquals("x must be >= 0, was -1", assertThrows(IllegalArgumentException.class, () -> CellAddress.of(-1, 0)).getMessage());
    }

    @Test
    void thisMachine()
    {
        String arch = System.getProperty("os.arch");
        // An arch starting with "arm" or "aarch" is expected to map to ARM, and any other to X86.
        assertEquals(arch.startsWith("arm") || arch.startsWith("aarch") ? CpuArchitecture.ARM : CpuArchitecture.X86, CpuArchitecture.get());
        assertSame(CpuArchitecture.get(), Scotty.replicate(CpuArchitecture.get()));
        assertEquals("true", Bool.of(true).toString());
    }
}
