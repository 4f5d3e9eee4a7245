package com.soltevo.dlm.ui.facade;

import java.util.Locale;

/**
 * Whether a restore may restore whole volumes rather than files: it must (REQUIRE), it may and
 * overrides the checks that would prevent it (OVERRIDE), it may and falls back to files when
 * not possible (FALLBACK), or it must not (OFF).
 */
public enum SmVolumeRestoreMode {
    REQUIRE,
    OVERRIDE,
    FALLBACK,
    OFF;

    /**
     * @param mode a mode's name in any case; null or empty gives FALLBACK
     */
    public static SmVolumeRestoreMode fromString(String mode) {
        return mode == null || mode.trim().isEmpty() ? FALLBACK : valueOf(mode.trim().toUpperCase(Locale.ROOT));
    }
}
