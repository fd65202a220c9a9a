/*
 * Picks whichever of the two listed packages is installed, checking the mainland one first, and
 * uses that choice to start the app, report its version or edition, or ask the system to kill its
 * background processes. Each public call that needs the package repeats the lookup through the
 * package manager, so nothing is cached between calls. Failures are returned as a Result or a null
 * rather than thrown.
 */
package com.zentalin.dingdinghelper.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

/**
 * 钉钉启动工具类
 * 支持国内版和国际版钉钉
 */
class DingDingLauncher(private val context: Context) {

    companion object {
        // 国内版
        const val DINGDING_PACKAGE_CN = "com.alibaba.android.rimet"
        // 国际版
        const val DINGDING_PACKAGE_INTL = "com.alibaba.dingtalk"
        // 日志标签
        private const val TAG = "DingDingLauncher"
        
        // 支持的包名列表（按优先级排序）
        val DINGDING_PACKAGES = listOf(DINGDING_PACKAGE_CN, DINGDING_PACKAGE_INTL)
    }

    /**
     * 检测已安装的钉钉包名
     */
    private fun getInstalledDingDingPackage(): String? {
        // The list order decides the winner: if both editions are installed, the mainland package
        // is returned and the international one is never checked.
        for (packageName in DINGDING_PACKAGES) {
            try {
                // The returned info is discarded. Only whether this call throws
                // NameNotFoundException matters.
                context.packageManager.getPackageInfo(packageName, 0)
                Log.d(TAG, "找到已安装的钉钉: $packageName")
                return packageName
            } catch (e: PackageManager.NameNotFoundException) {
                // 尝试下一个
            }
        }
        // Reached only when neither package exists. Callers turn this into a failure, a null or
        // "未安装".
        return null
    }

    /**
     * 启动钉钉
     * @return Result，成功返回 Unit，失败返回异常信息
     */
    fun launch(): Result<Unit> {
        return try {
            val packageName = getInstalledDingDingPackage()
            
            if (packageName == null) {
                // This early return inside the try gives a failure without logging anything.
                return Result.failure(Exception("钉钉未安装（支持国内版和国际版）"))
            }

            // An installed package can still lack a launcher activity. In that case the intent is
            // null and the else branch reports it.
            val intent = createLaunchIntent(packageName)
            if (intent != null) {
                context.startActivity(intent)
                Log.d(TAG, "钉钉启动成功: $packageName")
                Result.success(Unit)
            } else {
                Result.failure(Exception("无法创建启动Intent"))
            }
        } catch (e: Exception) {
            // Errors from startActivity, such as a missing activity, are caught here and wrapped
            // rather than rethrown.
            Log.e(TAG, "启动钉钉失败", e)
            Result.failure(e)
        }
    }

    /**
     * 检查钉钉是否已安装
     */
    fun isDingDingInstalled(): Boolean {
        return getInstalledDingDingPackage() != null
    }

    /**
     * 创建启动Intent
     */
    private fun createLaunchIntent(packageName: String): Intent? {
        // 使用包管理器获取启动Intent
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            // NEW_TASK is required because the context may not be an Activity, and starting an
            // activity from a non-activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            return intent
        }
        return null
    }

    /**
     * 获取已安装钉钉的版本信息
     */
    fun getDingDingVersion(): String? {
        // The package is looked up twice. If it is removed between the two lookups, the catch
        // below returns null.
        val packageName = getInstalledDingDingPackage() ?: return null
        return try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * 获取已安装的钉钉类型
     */
    fun getInstalledDingDingType(): String {
        return when (getInstalledDingDingPackage()) {
            DINGDING_PACKAGE_CN -> "国内版"
            DINGDING_PACKAGE_INTL -> "国际版(Google Play)"
            else -> "未安装"
        }
    }

    /**
     * 关闭钉钉（后台运行）
     * 通过返回桌面使钉钉进入后台
     */
    fun closeDingDing(): Result<Unit> {
        return try {
            // This only starts the home screen and never checks for the app, so it succeeds even
            // when neither edition is installed.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Log.d(TAG, "已返回桌面，钉钉进入后台")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "关闭钉钉失败", e)
            Result.failure(e)
        }
    }

    /**
     * 强制停止钉钉
     */
    fun forceStopDingDing(): Result<Unit> {
        val packageName = getInstalledDingDingPackage()
        if (packageName == null) {
            return Result.failure(Exception("钉钉未安装"))
        }
        
        return try {
            // 尝试使用 ActivityManager 停止进程
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // This affects only background processes and needs the KILL_BACKGROUND_PROCESSES
            // permission. Success means only that the call did not throw.
            activityManager.killBackgroundProcesses(packageName)
            Log.d(TAG, "已尝试停止钉钉后台进程")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "强制停止钉钉失败", e)
            Result.failure(e)
        }
    }
}
