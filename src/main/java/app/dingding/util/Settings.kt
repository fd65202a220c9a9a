package app.dingding.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

/** A text value that is read when a task runs, not when it is built. */
class MutableStringRef(@JvmField var value: String)

/** Writes one setting. */
suspend fun <T> editStore(store: DataStore<Preferences>, key: Preferences.Key<T>, value: T) {
    store.edit { it[key] = value }
}
