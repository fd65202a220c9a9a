/*
 * Writes one typed preference in a single DataStore edit, suspending until the write is done.
 */
package app.dingding.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

/** Writes one setting. */
suspend fun <T> editStore(store: DataStore<Preferences>, key: Preferences.Key<T>, value: T) {
    store.edit { it[key] = value }
}
