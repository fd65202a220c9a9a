/*
 * Writes a report for each uncaught exception and then passes the exception on. The report is a
 * UTF-8 text file under files/crash_logs with the time, thread name, device brand and model, OS
 * release and API level, app version and full stack trace. After writing it, files there older
 * than seven days are deleted. The handler that was the default when this object was built then
 * receives the exception.
 */
package app.clockin.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Context context;
    /**
     * Read once in the constructor. A handler installed after construction is never called from
     * here.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * The names have one-second resolution, so two crashes in the same second map to the same
     * file, and the later write replaces the earlier one.
     */
    public final SimpleDateFormat fileNameFormat;
    public final SimpleDateFormat timeFormat;
    public static volatile CrashHandler instance;

    public CrashHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    /**
     * Logging and cleanup failures are swallowed so that passing the exception on still happens.
     * When no default handler existed at construction, the exception goes no further.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            writeCrashLog(t, e);
            cleanOldLogs();
        } catch (Exception ignored) {
        }
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }

    public final void writeCrashLog(Thread thread, Throwable throwable) throws IOException {
        File dir = new File(context.getFilesDir(), "crash_logs");
        // The result of mkdirs is ignored. If the directory can't be made, the FileOutputStream
        // below throws, and uncaughtException catches that.
        if (!dir.exists()) dir.mkdirs();
        // Gives a file name like crash_yyyy-MM-dd_HH-mm-ss.log.
        String timestamp = fileNameFormat.format(new Date());
        File file = new File(dir, "crash_" + timestamp + ".log");
        StringBuilder sb = new StringBuilder();
        sb.append("====== 崩溃日志 ======\n");
        sb.append("时间: ").append(timeFormat.format(new Date())).append('\n');
        sb.append("线程: ").append(thread.getName()).append("\n\n");
        sb.append("====== 设备信息 ======\n");
        sb.append("品牌: ").append(Build.BRAND).append('\n');
        sb.append("型号: ").append(Build.MODEL).append('\n');
        sb.append("系统版本: Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")").append("\n\n");
        sb.append("====== 应用信息 ======\n");
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("版本名: ").append(pi.versionName).append('\n');
            // getLongVersionCode exists only from API 28 (P). Older systems fall back to the int
            // versionCode field.
            sb.append("版本号: ").append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode).append('\n');
        } catch (Exception ignored) {
            sb.append("无法获取应用信息\n");
        }
        sb.append("\n====== 异常堆栈 ======\n");
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        sb.append(sw.toString()).append('\n');
        // Without append mode this truncates any file of the same name. try-with-resources closes
        // the stream even when the write fails.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void cleanOldLogs() {
        File dir = new File(context.getFilesDir(), "crash_logs");
        if (!dir.exists()) return;
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The leading 7L keeps the product in long
        // arithmetic.
        long cutoff = System.currentTimeMillis() - (7L * 24 * 60 * 60 * 1000);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or an I/O error occurs.
        if (files == null) return;
        for (File file : files) {
            // The log just written is newer than the cutoff, so it survives. lastModified returns
            // 0 for an unreadable file, which is then deleted. Failed deletes are ignored.
            if (file.lastModified() < cutoff) {
                file.delete();
            }
        }
    }
}
