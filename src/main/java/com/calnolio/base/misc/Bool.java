package com.calnolio.base.misc;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.Factory;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

/**
 * Wrapper class for primitive boolean. Needed to implement beamable since primitive boolean
 * can't be leveraged on Ts.
 * <p>
 * This class is immutable.
 */
public final class Bool extends BeamableParticle {
    public static final BeamInfo<Bool> BEAM_INFO = BeamInfo.ofParticle(Bool.class,
            779, 3435);

    /** The one and only one True instance. */
    public static final Bool TRUE = new Bool(true);

    /** The one and only one False instance. */
    public static final Bool FALSE = new Bool(false);

    /** Whether this boolean is true or false. */
    public final boolean value;

    /**
     * Simple factory method.
     *
     * @param value true or false.
     * @return Factory value.
     */
    @Factory
    public static Bool of(boolean value) {
        return value ? TRUE : FALSE;
    }

    /**
     * Private constructor - we only have two instances.
     *
     * @param value true or false.
     */
    @NoSuperJava
    private Bool(boolean value) {
        this.value = value;
    }

    /**
     * Beamable de-serialization factory.
     *
     * @param reader Reader to read from.
     * @throws IOException Pass through.
     */
    @SuppressWarnings("unused")
    /* Package-protected */ static Bool readFrom(BeamableParticleReader reader) throws IOException {
        Bool bool = Bool.of(reader.readBoolean());
        reader.validate(bool, BEAM_INFO);
        return bool;
    }

    /**
     * {@link #readFrom(BeamableParticleReader)} counter part.
     *
     * @param bool   TS object.
     * @param writer Writer to write to.
     * @throws IOException Pass through.
     */
    @SuppressWarnings("unused")
    /* Package-protected */
    static void writeTo(Bool bool, BeamableParticleWriter writer) throws IOException {
        writer.writeBoolean(bool.value);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public String toString() {
        return value ? "true" : "false";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bool bool = (Bool) o;
        return value == bool.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
