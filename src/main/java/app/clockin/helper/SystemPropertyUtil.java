/*
 * Reads system properties by calling android.os.SystemProperties.get through reflection. Any
 * reflection failure yields null. ROM_TYPE runs RomTypeDetector once, on first access, and caches
 * the result. Kotlin's lazy() defaults to synchronized initialisation, so concurrent first reads
 * still detect only once.
 */
package app.clockin.helper;

import java.lang.reflect.Method;

/**
 * 通过反射读取系统属性（SystemProperties.get），用于 ROM 类型检测
 */
public abstract class SystemPropertyUtil {

    public static String getProperty(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the receiver is null. A non-String result also maps to null.
            Object result = getMethod.invoke(null, key);
            return result instanceof String ? (String) result : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static final kotlin.Lazy<RomType> ROM_TYPE = kotlin.LazyKt.lazy(new RomTypeDetector());
}
