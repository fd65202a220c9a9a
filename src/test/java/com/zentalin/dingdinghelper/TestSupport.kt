package com.zentalin.dingdinghelper

import app.clockin.helper.CrashHandler
import app.settings.DataStores
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.service.KeepAliveService

private fun clear(owner: Class<*>, field: String) {
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}

/** Closes and forgets the database singleton, as a new process would; the file stays. */
fun forgetDatabase() {
    AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).close()
    clear(AppDatabase::class.java, "instance")
    // the next application installs its own crash handler; a service left running is not the next one's
    CrashHandler.instance = null
    KeepAliveService.instance = null
}

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons live
 * in statics that outlast a test. Call this in @After: the next test's application then opens its
 * own database and settings (calling it in @Before would race the application's own start-up,
 * which already opened this test's settings file).
 */
fun resetAppSingletons() {
    clear(DataStores::class.java, "instance")
    SettingsStore.instance = null
    clear(PreferencesManager::class.java, "instance")
    clear(AppDatabase::class.java, "instance")
    // the next application installs its own crash handler; a service left running is not the next one's
    CrashHandler.instance = null
    KeepAliveService.instance = null
}
