package com.zentalin.dingdinghelper

import app.settings.DataStores
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.PreferencesManager

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons live
 * in statics that outlast a test: forget them, so each test opens its own database and settings.
 */
fun resetAppSingletons() {
    fun clear(owner: Class<*>, field: String) {
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    clear(DataStores::class.java, "instance")
    SettingsStore.instance = null
    clear(PreferencesManager::class.java, "instance")
    clear(AppDatabase::class.java, "instance")
}
