package app.clockin.helper;

/**
 * ROM 类型枚举
 */
public enum RomType {
    MIUI,       // 小米 MIUI
    EMUI,       // 华为 EMUI
    HONOR,      // 荣耀
    COLOROS,    // OPPO ColorOS
    FUNTOUCH,   // vivo FuntouchOS
    FLYME,      // 魅族 Flyme
    ONEUI,      // 三星 OneUI
    /**
     * Fallback when no ROM-specific check matches.
     */
    ORIGIN      // 原生 Android
}
