package app.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app's one settings store (one file); every name below gives this same instance, since two
 * stores on one file fail at run time. Its writes run in a background IO scope.
 */
object DataStores {
    @Volatile
    private var instance: DataStore<Preferences>? = null

    @JvmStatic
    fun getDataStore(context: Context): DataStore<Preferences> {
        val existing = instance
        // Once the store exists, it is returned without taking the lock.
        if (existing != null) return existing
        synchronized(this) {
            // the store is built only once, under the singleton's lock
            if (instance == null) {
                // Every part of the store receives the application context, never the caller's, so
                // the store can outlive the context it was first requested with.
                val applicationContext = context.applicationContext
                instance = PreferenceDataStoreFactory.create(
                    scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
                ) { applicationContext.preferencesDataStoreFile("settings") }
            }
            return instance!!
        }
    }

    @JvmStatic
    fun getSettingsDataStore(context: Context): DataStore<Preferences> = getDataStore(context)
}

val Context.dataStore: DataStore<Preferences> get() = DataStores.getDataStore(this)

val Context.settingsDataStore: DataStore<Preferences> get() = DataStores.getDataStore(this)
