/*
 * Lets each Robolectric test start from a fresh application state. resetAppSingletons waits for
 * start-up work and then nulls the app's static singletons. aroundNoon pins the default time zone
 * so the local clock reads about noon. Call resetAppSingletons only after the test's own work has
 * stopped, and restore the zone that aroundNoon returns once the test ends.
 */
package com.zentalin.dingdinghelper

import app.clockin.helper.CrashHandler
import app.settings.DataStores
import app.settings.SettingsStore
import androidx.lifecycle.ViewModelProvider
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.service.KeepAliveService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

/**
 * Sets a static field to null by reflection. getDeclaredField throws if the class declares no
 * field with exactly that name.
 */
private fun clear(owner: Class<*>, name: String) =
    owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)

/** Closes and forgets the database singleton, as a new process would; the file stays. */
fun forgetDatabase() {
    AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close()
    clear(AppDatabase::class.java, "instance")
}

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons live in
 * statics that outlast a test. Call this in @After, once the test's own work is stopped: it waits
 * for the application's start-up work, then forgets the singletons, so that the next test's
 * application opens its own database and settings (a second settings store on one file fails).
 */
fun resetAppSingletons() {
    val app = RuntimeEnvironment.getApplication()
    val scope = app.javaClass.getDeclaredField("scope").apply { isAccessible = true }.get(app) as CoroutineScope
    // Joins each child of the scope's job that exists now, so start-up writes end before the
    // stores they use are forgotten. A child launched after this snapshot is not waited for.
    runBlocking { scope.coroutineContext.job.children.forEach { it.join() } }
    clear(DataStores::class.java, "instance")
    SettingsStore.instance = null
    clear(PreferencesManager::class.java, "instance")
    clear(AppDatabase::class.java, "instance")
    // lifecycle keeps one AndroidViewModel factory per process, bound to the application it first saw
    clear(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance")
    // the next application installs its own crash handler; a service left running is not the next one's
    CrashHandler.instance = null
    KeepAliveService.instance = null
}

/**
 * Makes it about noon here, by a time zone chosen for this moment, so that times "a few minutes
 * ahead or back" stay on today whenever the tests run. Returns the zone to restore after the test.
 */
fun aroundNoon(): TimeZone {
    val previous = TimeZone.getDefault()
    // The minutes since UTC midnight are floored into 0..1439 and taken from 720, which gives an
    // offset from -719 to 720. For example, at 15:30 UTC the count is 930 and the offset is -210,
    // so the zone is GMT-03:30 and the local time is 12:00.
    val offset = 720 - Math.floorMod(System.currentTimeMillis() / 60_000, 1440L).toInt()
    val sign = if (offset < 0) "-" else "+"
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", sign, Math.abs(offset) / 60, Math.abs(offset) % 60)))
    return previous
}
