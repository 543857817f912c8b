/*
 * Fixed-point decimal particle that stores a scaled long, with subclasses supplying the number of
 * decimal places. It converts to double, formats itself as text, and compares by value and exact
 * class. The normal constructor runs the restrictions registered on BEAM_INFO, while the flagged
 * constructor skips them, and $write beams only the long.
 */
package com.calnolio.base.numeric._internal;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("RedundantIfStatement")
public abstract class AbstractDec extends BeamableParticle {

    public static final BeamInfo<AbstractDec> BEAM_INFO = BeamInfo.ofAbstract(AbstractDec.class, 779, 3699);

    @SuppressWarnings({"FieldMayBeFinal", "unused"})
    public final long value;

    protected AbstractDec(long value) {
        this.value = value;
        BEAM_INFO.validate(this);
    }

    @NoSuperJava
    @SuppressWarnings("unused")
    protected AbstractDec(long value, boolean $isSuperJavaConstructor) {
        this.value = value;
    }

    protected static void $write(AbstractDec $this, BeamableParticleWriter $writer) throws IOException {
        $writer.writeLong($this.value);
    }

    protected abstract int decimals();
    protected boolean isPercentage() {
        return false;
    }

    public final double doubleValue() {
        // Divides by ten to the power of decimals(), e.g. value 12345 with decimals() 2 gives
        // 123.45.
        return value / Math.pow(10, decimals());
    }

    @Override
    public final String toString() {
        @NotNull final String string;
        // A percentage shows two fewer decimals because its scaled value is already multiplied by
        // 100: value 1234 with decimals() 4 prints as 12.34%.
        final int decimals = isPercentage() ? decimals() - 2 : decimals();
        if (decimals == 0) {
            string = String.valueOf(value);
        } else {
            final StringBuilder builder = new StringBuilder(String.valueOf(Math.abs(value)));
            // Left-pads with zeros so at least one digit comes before the point: value -5 with 2
            // decimals becomes "005", then "0.05", then "-0.05".
            while (builder.length() < decimals + 1) {
                builder.insert(0, '0');
            }
            builder.insert(builder.length() - decimals, '.');
            if (value < 0) {
                builder.insert(0, '-');
            }
            string = builder.toString();
        }
        if (isPercentage()) {
            return string + '%';
        } else {
            return string;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so two different subclasses holding the same value are
        // unequal.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractDec that = (AbstractDec) o;
        return value == that.value;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(value);
    }
}
