/*
 * Checks the ISO-8601 text of durations in seconds, millis and nanos, where hours are not folded
 * into days and a negative duration carries its minus sign on each part.
 */
package com.calnolio.base.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DurationTest
{
    @Test
    void durationsPrintSignedIsoParts()
    {
        // 90061 s is 25 h 1 min 1 s; -3661 s prints each of its parts negative.
        assertEquals("PT25H1M1S PT0S PT-1H-1M-1S", Duration.of(90_061) + " " + Duration.of(0) + " " + Duration.of(-3_661));
        // Millis keep three fraction digits and nanos nine, and the sign sits on the seconds with
        // their fraction: -1500 ms is -1.500S.
        assertEquals("PT1H2M3.004S PT-0.500S PT-1.500S", DurationInMillis.of(3_723_004) + " " + DurationInMillis.of(-500)
                + " " + DurationInMillis.of(-1_500));
        assertEquals("PT1H2M3.000000004S PT-0.000000001S", DurationInNanos.of(3_723_000_000_004L) + " " + DurationInNanos.of(-1));
        // 5 + -7 = -2; abs drops the sign.
        assertEquals("PT-2S PT5S", Duration.of(5).plus(Duration.of(-7)) + " " + Duration.of(-5).abs());
    }
}
