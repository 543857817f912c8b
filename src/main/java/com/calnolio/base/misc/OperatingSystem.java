/*
 * Identifies the host operating system once, when the enum class is initialized, from the os.name
 * property. Initialization fails on Windows with a major os.version below 6. Callers read the
 * cached result through get() or the is-predicates. BEAM_INFO also registers renames such as
 * "macOS" for MAC_OS.
 */
package com.calnolio.base.misc;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;

import org.jetbrains.annotations.NotNull;

/**
 * The OS we're running on.
 * <p>
 * {@link #WINDOWS} implies windows >= 6.0.
 */
public enum OperatingSystem implements BeamableEnum {

    WINDOWS,
    LINUX,
    MAC_OS;

    public static final BeamInfo<OperatingSystem> BEAM_INFO =
            BeamInfo.ofEnum(OperatingSystem.class, 779, 2224)
                    .renamed("Windows", "WINDOWS")
                    .renamed("Linux", "LINUX")
                    .renamed("macOS", "MAC_OS")
                    .build();

    private static final OperatingSystem detected = detect();

    static {
        checkWindowsVersion();
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NotNull
    public static OperatingSystem get() {
        return detected;
    }

    public static boolean isWindows() {
        return detected == WINDOWS;
    }

    public static boolean isLinux() {
        return detected == LINUX;
    }

    public static boolean isMacOS() {
        return detected == MAC_OS;
    }

    @NotNull
    private static OperatingSystem detect() {
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.startsWith("windows")) {
            return WINDOWS;
        }

        if (osName.startsWith("linux")) {
            return LINUX;
        }

        if (osName.startsWith("mac os x")) {
            return MAC_OS;
        }

        throw new IllegalStateException(String.format("Unknown OS: '%s'.", System.getProperty("os.name")));
    }

    private static void checkWindowsVersion() {
        if (detected == WINDOWS) {
            String versionStr = System.getProperty("os.version", "");
            // For "10.0" the major version is 10 and passes, while "5.1" gives 5 and throws. An
            // empty version splits into one empty part, so parseInt throws NumberFormatException
            // instead.
            String[] parts = versionStr.split("\\.");
            int major = parts.length > 0 ? Integer.parseInt(parts[0]) : -1;
            if (major < 6) {
                throw new IllegalStateException("Unsupported OS! os.name='" + System.getProperty("os.name") +
                        "' os.version='" + versionStr + "'");
            }
        }
    }
}
