/*
 * Detects the ROM by checking vendor system properties in a fixed order and returning the first
 * match. A null result from SystemPropertyUtil, or an empty value, counts as absent. Because HONOR
 * is tested before EMUI, a device matching both is reported as HONOR. Flyme is recognised from
 * Build.DISPLAY, and ORIGIN is returned when nothing matches.
 */
package app.clockin.helper;

import android.os.Build;

import java.util.Locale;

/**
 * ROM 类型检测，通过 SystemProperties 判断 ROM 类型
 */
public final class RomTypeDetector implements kotlin.jvm.functions.Function0<RomType> {

    @Override
    public final RomType invoke() {
        String prop;
        prop = SystemPropertyUtil.getProperty("ro.miui.ui.version.name");
        if (prop != null && prop.length() != 0) return RomType.MIUI;
        prop = SystemPropertyUtil.getProperty("ro.honor.build.version");
        // The manufacturer test ignores case (the true argument), so "Honor" and "HONOR" both
        // match.
        if ((prop != null && prop.length() != 0) || kotlin.text.StringsKt.contains(Build.MANUFACTURER, "HONOR", true))
            return RomType.HONOR;
        prop = SystemPropertyUtil.getProperty("ro.build.version.emui");
        if (prop != null && prop.length() != 0) return RomType.EMUI;
        prop = SystemPropertyUtil.getProperty("ro.build.version.opporom");
        if (prop != null && prop.length() != 0) return RomType.COLOROS;
        prop = SystemPropertyUtil.getProperty("ro.vivo.os.version");
        if (prop != null && prop.length() != 0) return RomType.FUNTOUCH;
        // Locale.ROOT gives locale-independent lowercasing, so a locale such as Turkish can't
        // change how "I" folds. The case-sensitive contains below then matches reliably.
        String displayLower = Build.DISPLAY.toLowerCase(Locale.ROOT);
        if (kotlin.text.StringsKt.contains(displayLower, "flyme", false)) return RomType.FLYME;
        prop = SystemPropertyUtil.getProperty("ro.build.version.oneui");
        if (prop != null && prop.length() != 0) return RomType.ONEUI;
        return RomType.ORIGIN;
    }
}
