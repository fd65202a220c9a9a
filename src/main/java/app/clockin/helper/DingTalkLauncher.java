/*
 * Launches DingTalk without throwing. The first package in DINGTALK_PACKAGES that the
 * PackageManager knows is used. Its launcher intent gets task flags and is started from the held
 * context. The outcome comes back as an Object: Unit on success, or a kotlin.Result failure
 * wrapper holding the cause.
 */
package app.clockin.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 钉钉启动器，负责启动钉钉应用（支持国内版和国际版）
 */
public final class DingTalkLauncher {
    public final Context context;

    /**
     * Order matters: when both packages are installed, the first one listed is launched.
     */
    public static final List<String> DINGTALK_PACKAGES = java.util.Arrays.asList(
            new String[]{"com.alibaba.android.rimet", "com.alibaba.dingtalk"});

    public DingTalkLauncher(Context context) {
        this.context = context;
    }

    /**
     * 启动钉钉应用
     *
     * @return 成功返回Unit，失败返回异常
     */
    public final Object launch() {
        // Never throws. Every failure is returned as a failed kotlin.Result holding the cause.
        try {
            String packageName = null;
            for (String pkg : DINGTALK_PACKAGES) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed. That exception just moves the loop on to the next name.
                    context.getPackageManager().getPackageInfo(pkg, 0);
                    packageName = pkg;
                    break;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            if (packageName == null) {
                Exception ex = new Exception("钉钉未安装（支持国内版和国际版）");
                return kotlin.ResultKt.createFailure(ex);
            }
            // Returns null when the package has no launcher activity. That case gets the failure
            // below.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // NEW_TASK is required when the context is not an Activity. CLEAR_TOP with
                // SINGLE_TOP reuses a running top activity instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            if (intent != null) {
                context.startActivity(intent);
                // Success is returned as the raw Unit value. Only failures are wrapped by
                // createFailure, so a caller tells them apart by checking for the failure wrapper.
                return kotlin.Unit.INSTANCE;
            }
            Exception ex = new Exception("无法创建启动Intent");
            return kotlin.ResultKt.createFailure(ex);
        } catch (Exception e) {
            // Catches anything thrown while starting the activity, such as an
            // ActivityNotFoundException or a SecurityException.
            return kotlin.ResultKt.createFailure(e);
        }
    }
}
