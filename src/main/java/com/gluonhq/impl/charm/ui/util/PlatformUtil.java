package com.gluonhq.impl.charm.ui.util;

/**
 * Facts about the platform the UI runs on.
 */
public final class PlatformUtil {

    private PlatformUtil() {
    }

    /**
     * Whether list cells should be cached as bitmaps: true on mobile and embedded platforms,
     * false on the desktop.
     */
    public static boolean useNodeCache() {
        // An unset property gives the empty string, so the desktop gets false without a null
        // check.
        String platform = System.getProperty("javafx.platform", "");
        return platform.equals("android") || platform.equals("ios") || platform.equals("eglfb");
    }
}
