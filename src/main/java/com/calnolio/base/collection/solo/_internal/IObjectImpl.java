/*
 * Immutable, non-null holder of one value of any type. The public constructor rejects null
 * outright, while the reader constructor decodes the value with the first supplied GenericReader.
 * write uses the first GenericWriter, so both sides expect the element codec at index 0.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.IObject;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class IObjectImpl<@NotNull E> extends AbstractISolo<E> implements IObject<E> {
    public static final BeamInfo<IObjectImpl> BEAM_INFO = BeamInfo.ofInternal(IObjectImpl.class, IObject.BEAM_INFO, 779, 4754);

    @NotNull private final E value;

    public IObjectImpl(@NotNull E value) {
        // Throws NullPointerException for null, so get and getOrNull can return the field without
        // checks.
        this.value = Objects.requireNonNull(value);
    }

    public IObjectImpl(final BeamableObjectReader reader, final GenericReader<?>[] readers)
        throws IOException {
        super(reader);

        // E is erased at run time, so the cast of readers[0]'s result is unchecked, and a wrongly
        // typed value surfaces only where a caller uses it as E.
        final ValueReader valueReader = reader.position("value");
        //noinspection unchecked
        value = (E)readers[0].read(valueReader);
    }

    @SuppressWarnings("unused")
    static void write(final IObjectImpl<?> instance, final ValueWriter writer, final GenericWriter[] writers) throws IOException {
        writers[0].write(writer, instance.value);
    }

    @NotNull
    @Override
    public E get() {
        return value;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NotNull
    @Override
    public E getOrNull() {
        return value;
    }
}
