/*
 * Opens the three permission screens (status list, step wizard and guide) with Robolectric and
 * checks that each shows the same granted and missing permissions and opens the matching system
 * setting. setUp grants notifications and exact alarms before any screen is built. The tests grant
 * the other permissions themselves by writing the secure settings, the power manager state and the
 * overlay flag that the screens read. startedAction reads the intent an activity launched, which
 * is how each test checks which setting a click opened.
 */
package com.zentalin.dingdinghelper.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dingding.tasks.PermissionType
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.resetAppSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSettings

/** Notifications and exact alarms allowed, everything else missing, on a plain (ORIGIN) ROM. */
@RunWith(RobolectricTestRunner::class)
class PermissionScreensTest {
    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun forgetSingletons() = resetAppSingletons()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only launches since the
     * last call; it gives null when nothing was launched.
     */
    private fun startedAction(activity: Activity) = shadowOf(activity).nextStartedActivity?.action

    @Test
    fun statusScreenShowsSevenRowsAndOpensTheMissingSetting() {
        val activity = Robolectric.buildActivity(PermissionStatusActivity::class.java).setup().get()
        // Eight children in all. Children 1 to 7 are the seven permission rows, and child 0 is
        // left out of the checks.
        awaitMain { activity.binding.container.childCount == 8 }
        val subtitles = (1..7).map { activity.binding.container.getChildAt(it).findViewById<TextView>(R.id.tv_subtitle) }
        assertEquals(
            listOf(R.string.perm_granted, R.string.perm_listener_not_connected, R.string.perm_acc_not_enabled,
                R.string.perm_battery_restricted, R.string.perm_alarm_allowed, R.string.perm_overlay_not_allowed,
                R.string.perm_auto_start_desc).map { app.getString(it) },
            subtitles.map { it.text.toString() })
        val granted = ContextCompat.getColor(app, R.color.status_success)
        val missing = ContextCompat.getColor(app, R.color.status_error)
        // The auto-start row uses the success colour, like notifications and exact alarms, while
        // the four missing permissions use the error colour.
        assertEquals(listOf(granted, missing, missing, missing, granted, missing, granted), subtitles.map { it.currentTextColor })

        // Child 3 is the third row, accessibility, whose subtitle says it is not enabled.
        activity.binding.container.getChildAt(3).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, startedAction(activity))
    }

    @Test
    fun wizardWalksFromTheFirstMissingStepToCompleted() {
        val activity = Robolectric.buildActivity(PermissionWizardActivity::class.java).setup().get()
        awaitMain { activity.state != null }
        // Notifications are already granted, so the wizard starts at its second step, shown as 2
        // of 7.
        assertEquals(PermissionType.NOTIFICATION_LISTENER, activity.state)
        assertEquals(app.getString(R.string.wizard_step_progress, 2, 7), activity.binding.stepText.text.toString())
        activity.binding.primaryButton.performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, startedAction(activity))

        val pkg = app.packageName
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "$pkg/$pkg.service.DingDingListenerService")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "$pkg/$pkg.service.DingDingAccessibilityService")
        // With both the listener and accessibility enabled, the next check passes over
        // accessibility and stops at battery optimisation.
        activity.binding.secondaryButton.performClick()
        awaitMain { activity.state == PermissionType.BATTERY_OPTIMIZATION }

        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(pkg, true)
        ShadowSettings.setCanDrawOverlays(true)
        activity.binding.secondaryButton.performClick()
        // Exact alarms were granted in setUp, so once battery and overlay are allowed no missing
        // step remains.
        awaitMain { activity.state == PermissionType.COMPLETED }
        assertEquals(View.GONE, activity.binding.secondaryButton.visibility)
        activity.binding.primaryButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun guideShowsTheSameStatesAndOpensTheSetting() {
        val activity = Robolectric.buildActivity(PermissionGuideActivity::class.java).setup().get()
        fun status(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // Follows setUp: notification and alarm are on, while accessibility and battery are off.
        assertEquals(listOf("已开启", "已开启", "未开启", "未开启"),
            listOf(R.id.tv_notification_status, R.id.tv_alarm_status, R.id.tv_accessibility_status, R.id.tv_battery_status).map(::status))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_auto_start).visibility)

        activity.findViewById<View>(R.id.layout_battery).performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedAction(activity))
    }
}
