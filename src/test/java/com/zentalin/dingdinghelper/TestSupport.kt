package com.zentalin.dingdinghelper

import androidx.work.testing.WorkManagerTestInitHelper
import app.clockin.helper.CrashHandler
import app.settings.DataStores
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.service.KeepAliveService
import org.robolectric.RuntimeEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

private fun clear(owner: Class<*>, field: String) {
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons live
 * in statics that outlast a test. [NewProcessPlugin] forgets them all before each test's
 * application starts; this forgets the database and the settings wrappers again, as a new process
 * would, and gives WorkManager a test instance (synchronous) for this test's application. The
 * settings file's one store stays: the application's start already opened it, and two stores on
 * one file fail.
 */
fun resetAppSingletons() {
    SettingsStore.instance = null
    clear(PreferencesManager::class.java, "instance")
    clear(AppDatabase::class.java, "instance")
    WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
}

/** Registered in META-INF/services: runs in each test's sandbox before the application is created. */
class NewProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        clear(DataStores::class.java, "instance")
        SettingsStore.instance = null
        clear(PreferencesManager::class.java, "instance")
        clear(AppDatabase::class.java, "instance")
        CrashHandler.instance = null
        KeepAliveService.instance = null
    }
}
