package com.zentalin.dingdinghelper

import android.content.Context
import app.settings.DataStores
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.service.KeepAliveService
import org.robolectric.RuntimeEnvironment
import java.io.File

private fun field(owner: Any, name: String) =
    (owner as? Class<*> ?: owner.javaClass).getDeclaredField(name).apply { isAccessible = true }

private fun Any.read(name: String): Any? = field(this, name).get(this)

private fun clear(owner: Class<*>, name: String) = field(owner, name).set(null, null)

/** Closes and forgets the database singleton, as a new process would; the file stays. */
fun forgetDatabase() {
    AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close()
    clear(AppDatabase::class.java, "instance")
}

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons live in
 * statics that outlast a test, and work a test left running may open them again for its own,
 * older application. Call this in @Before: it forgets each singleton that belongs to another
 * application (or folder) than this test's. What this test's application already opened at its
 * start stays: a second settings store on the same file would fail.
 */
fun resetAppSingletons() {
    val app: Context = RuntimeEnvironment.getApplication()
    val store = DataStores::class.java.let { field(it, "instance").get(null) }
    if (store != null) {
        // PreferenceDataStore -> SingleProcessDataStore -> the file it was made for
        @Suppress("UNCHECKED_CAST")
        val file = (store.read("delegate")!!.read("produceFile") as () -> File)()
        if (!file.path.startsWith(app.filesDir.path)) clear(DataStores::class.java, "instance")
    }
    if (SettingsStore.instance?.context !== app) SettingsStore.instance = null
    val prefs = field(PreferencesManager::class.java, "instance").get(null) as PreferencesManager?
    if (prefs?.context !== app) clear(PreferencesManager::class.java, "instance")
    val db = field(AppDatabase::class.java, "instance").get(null) as AppDatabase?
    if (db?.openHelper?.read("context") !== app) clear(AppDatabase::class.java, "instance")
    // a keep-alive service a former test left running is not this application's
    if (KeepAliveService.instance?.application !== app) KeepAliveService.instance = null
}
