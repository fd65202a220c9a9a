// Stand-in for the office app (outside this project): registers package com.alibaba.android.rimet
// with a launch activity in Robolectric's package manager. Used by tests and the start command,
// never by main code.
package stubs

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.Shadows.shadowOf

object OfficeAppStandIn {
    const val PACKAGE = "com.alibaba.android.rimet"
    val launchActivity = ComponentName(PACKAGE, "$PACKAGE.LaunchActivity")

    fun install(context: Context) {
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
        })
        packageManager.addActivityIfNotPresent(launchActivity)
        packageManager.addIntentFilterForActivity(launchActivity, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }
}
