package lib.picker.core.helper;

import lib.picker.core.feature.PickerConfig;

/** Rules read off a picker's config. */
public final class ConfigUtils {
    private ConfigUtils() {
    }

    /** A single-picture picker returns at its first pick, as does a capture. */
    public static boolean shouldReturn(PickerConfig config, boolean isCapture) {
        return isCapture || !config.isMulti();
    }
}
