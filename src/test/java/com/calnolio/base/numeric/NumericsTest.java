/*
 * Checks the fixed-scale decimal and percentage types and the `Numerics` helpers. It covers
 * half-up rounding, where halves go away from zero, printing with each type's number of decimal
 * places, argument checks with their messages, and round trips through `Scotty.replicate`.
 */
package com.calnolio.base.numeric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.scotty.Scotty;

import org.junit.jupiter.api.Test;

class NumericsTest
{
    @Test
    void decimalsRoundHalfUpAndPrint()
    {
        // Each `DecN` keeps N decimals and rounds halves away from zero: 2.5 gives 3, -2.45 gives
        // -2.5, 0.0005 gives 0.001 and 12.34567 gives 12.3457. `Dec5` pads 1.0 to 1.00000. A long
        // argument counts in units of the last decimal, so `Dec2.of(123L)` is 1.23.
        assertEquals("3 -2.5 -0.05 0.001 12.3457 1.00000 1.23",
                Dec0.of(2.5) + " " + Dec1.of(-2.45) + " " + Dec2.of(-0.05) + " " + Dec3.of(0.0005) + " " + Dec4.of(12.34567) + " " + Dec5.of(1.0) + " " + Dec2.of(123L));
        // `PercentageN` shows the fraction times 100 with N decimals: 0.1234 gives 12.3%, 0.12345
        // rounds up to 12.35%, and 0.0000001 gives 0.00001%.
        assertEquals("50% 12.3% 12.35% -0.100% 100.0000% 0.00001%",
                Percentage0.of(0.5) + " " + Percentage1.of(0.1234) + " " + Percentage2.of(0.12345) + " " + Percentage3.of(-0.001) + " " + Percentage4.of(1.0) + " " + Percentage5.of(0.0000001));
        // 7 units of the second decimal give 0.07.
        assertEquals(0.07, Dec2.of(7L).doubleValue());
        // The same amount at different scales is not equal.
        assertNotEquals(Dec2.of(1.5), Dec3.of(1.5));
        // `round(-2.5)` gives -3, half away from zero, and `round(2.345, 2)` gives 2.35. `toHex2`
        // reads byte -1 unsigned as FF, and `toHex4` pads 0xab1 to four digits.
        assertEquals("-3 2.35 3 FF 0AB1", Numerics.round(-2.5) + " " + Numerics.round(2.345, 2) + " " + Numerics.clamp(5, 1, 3) + " "
                + Numerics.toHex2((byte) -1) + " " + Numerics.toHex4(0xab1));
    }

    @Test
    void helpersPickBoundsAndRefuseOutOfRangeInput()
    {
        assertEquals("1 9 0 1.0", Numerics.minOf(3, 1, 2) + " " + Numerics.maxOf(9, 1, 2) + " " + Numerics.atLeastZero(-5)
                + " " + Numerics.clamp(7.5, 0.0, 1.0));
        // An empty array has no minimum and is refused.
        assertThrows(IllegalArgumentException.class, () -> Numerics.minOf(new int[0]));
        // `toHex2` accepts only 0 to 255; 256 is refused with both bounds in the message.
        assertEquals("value must be >= 0 and <= 255, was: 256",
                assertThrows(IllegalArgumentException.class, () -> Numerics.toHex2(256)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> Numerics.toHex4(65_536));
        // A min above max is refused before any clamping.
        assertEquals("min is not allowed to be bigger than max",
                assertThrows(IllegalArgumentException.class, () -> Numerics.clamp(1L, 3L, 2L)).getMessage());
        // NaN is refused rather than clamped.
        assertThrows(IllegalArgumentException.class, () -> Numerics.clamp(Double.NaN, 0.0, 1.0));
    }

    @Test
    void numericValuesBeam()
    {
        assertEquals(Dec3.of(1.234), Scotty.replicate(Dec3.of(1.234)));
        assertEquals(Percentage2.of(-0.5), Scotty.replicate(Percentage2.of(-0.5)));
        // `Dec2.ZERO` comes back as the same instance.
        assertSame(Dec2.ZERO, Scotty.replicate(Dec2.ZERO));
        assertEquals(Int1.of((byte) -5), Scotty.replicate(Int1.of((byte) -5)));
        assertEquals(Int4.of(-9), Scotty.replicate(Int4.of(-9)));
        assertEquals(Float8.of(2.25), Scotty.replicate(Float8.of(2.25)));
    }
}
