/*
 * Wraps a String as a CharSequence that can also be written to and read back from a beam stream.
 * Every length, character, emptiness and text query delegates to the wrapped value. Equality
 * requires the same concrete subclass as well as equal text.
 */
package com.calnolio.base.string._internal;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.string.SweetCharSequence;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSweetCharSequence extends BeamableParticle implements SweetCharSequence
{
    protected static void $write(BeamableParticleWriter writer, AbstractSweetCharSequence obj) throws IOException
    {
        writer.writeString(obj.value);
    }

    public static final BeamInfo<AbstractSweetCharSequence> BEAM_INFO = BeamInfo.ofAbstract(AbstractSweetCharSequence.class,
            779, 3956);

    /**
     * Reads in the same order $write writes: the string first. Validation against BEAM_INFO runs
     * only after the field is set, so any check it makes sees the value.
     */
    protected AbstractSweetCharSequence(BeamableParticleReader reader) throws IOException
    {
        this.value = reader.readString();
        reader.validate(this, BEAM_INFO);
    }

    @NotNull public final String value;

    /**
     * The value is assigned before BEAM_INFO.validate runs for the same reason as in the reader
     * constructor.
     */
    protected AbstractSweetCharSequence(@NotNull String value)
    {
        this.value = value;
        BEAM_INFO.validate(this);
    }

    @Override
    public final boolean isEmpty()
    {
        return value.isEmpty();
    }

    @Override
    public final boolean isPresent()
    {
        return !value.isEmpty();
    }

    @Override
    public final int length()
    {
        return value.length();
    }

    @Override
    public final char charAt(int index)
    {
        return value.charAt(index);
    }

    @Override
    public final CharSequence subSequence(int start, int end)
    {
        return value.subSequence(start, end);
    }

    @Override
    public final @NotNull String toString()
    {
        return value;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o) return true;
        // Comparing getClass means two different subclasses both holding "abc" are unequal, even
        // though their hash codes match.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractSweetCharSequence that = (AbstractSweetCharSequence) o;
        return value.equals(that.value);
    }

    @Override
    public final int hashCode()
    {
        // Objects.hash wraps the single value in an array, giving 31 + value.hashCode(), which
        // stays consistent with equals.
        return Objects.hash(value);
    }
}
