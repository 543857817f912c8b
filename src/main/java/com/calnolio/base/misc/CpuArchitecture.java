/*
 * Determines once, at class initialization, whether the JVM runs on an x86 or ARM processor, using
 * the os.arch property. The cached result is exposed through get() and the two predicates.
 */
package com.calnolio.base.misc;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;

import org.jetbrains.annotations.NotNull;

/**
 * The CPU architecture of the device we're running on.
 */
public enum CpuArchitecture implements BeamableEnum {
    X86,
    ARM;

    public static final BeamInfo<CpuArchitecture> BEAM_INFO =
            BeamInfo.ofEnum(CpuArchitecture.class, 779, 6186);

    /**
     * Declared after the constants so that detect() can return them; an unrecognized architecture
     * makes class initialization fail.
     */
    private static final CpuArchitecture detected = detect();

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NotNull
    public static CpuArchitecture get() {
        return detected;
    }

    public static boolean isX86() {
        return detected == X86;
    }

    public static boolean isArm() {
        return detected == ARM;
    }

    private static CpuArchitecture detect() {
        String arch = System.getProperty("os.arch").toLowerCase();

        // matches() must cover the whole string, so the trailing .* is what accepts values such as
        // amd64 or aarch64.
        if (arch.matches("^(x86|amd).*")) {
            return X86;
        }

        if (arch.matches("^(arm|aarch).*")) {
            return ARM;
        }

        throw new IllegalStateException(String.format("Unknown CPU architecture: '%s'.",
                arch));
    }
}
