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
