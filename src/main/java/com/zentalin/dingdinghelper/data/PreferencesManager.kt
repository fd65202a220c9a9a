/*
 * Presents the app's preference store as typed settings. Each property is a Flow that maps every
 * snapshot of the store to one key's value, with a default when the key is absent. Each setter
 * suspends while it writes a single key. Callers are meant to get one shared object through
 * getInstance.
 */
package com.zentalin.dingdinghelper.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PreferencesManager(val context: Context) {
    
    companion object {
        private val KEY_ENABLED = booleanPreferencesKey("enabled")
        private val KEY_NEXT_TRIGGER_TIME = longPreferencesKey("next_trigger_time")
        private val KEY_NEXT_TRIGGER_SLOT_ID = longPreferencesKey("next_trigger_slot_id")
        private val KEY_SHOWN_PERMISSION_GUIDE = booleanPreferencesKey("shown_permission_guide")
        private val KEY_LOG_RETENTION_DAYS = intPreferencesKey("log_retention_days")
        private val KEY_ACCEPTED_PRIVACY_POLICY = booleanPreferencesKey("accepted_privacy_policy")

        /**
         * Volatile lets a thread see an instance published by another thread without entering the
         * lock.
         */
        @Volatile
        private var instance: PreferencesManager? = null
        
        /**
         * Returns the cached manager when one exists; otherwise it builds one around the
         * application context, so the shared object does not hold on to an Activity or another
         * short-lived context.
         */
        fun getInstance(context: Context): PreferencesManager {
            return instance ?: synchronized(this) {
                PreferencesManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
    
    val isEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_ENABLED] ?: false
    }
    
    val nextTriggerTime: Flow<Long> = context.dataStore.data.map { preferences ->
        preferences[KEY_NEXT_TRIGGER_TIME] ?: 0L
    }
    
    /**
     * A stored slot id of -1 is what readers get when no slot has been written.
     */
    val nextTriggerTimeSlotId: Flow<Long> = context.dataStore.data.map { preferences ->
        preferences[KEY_NEXT_TRIGGER_SLOT_ID] ?: -1L
    }
    
    val hasShownPermissionGuide: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_SHOWN_PERMISSION_GUIDE] ?: false
    }

    val privacyPolicyAccepted: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_ACCEPTED_PRIVACY_POLICY] ?: false
    }

    /**
     * Reads 30 days until setLogRetentionDays stores a value; the stored number is returned as is,
     * with no range check.
     */
    val logRetentionDays: Flow<Int> = context.dataStore.data.map { preferences ->
        preferences[KEY_LOG_RETENTION_DAYS] ?: 30
    }
    
    /**
     * The property already compiles to a JVM getter named getLogRetentionDays, so this function
     * needs a different JVM name to avoid a signature clash.
     */
    @JvmName("logRetentionDaysFlow")
    fun getLogRetentionDays(): Flow<Int> = logRetentionDays

    /**
     * Each setter runs a DataStore edit, which applies the change as one transaction, after which
     * the data flows above emit the updated values.
     */
    suspend fun setEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_ENABLED] = enabled
        }
    }
    
    suspend fun setNextTriggerTime(time: Long) {
        context.dataStore.edit { preferences ->
            preferences[KEY_NEXT_TRIGGER_TIME] = time
        }
    }
    
    suspend fun setNextTriggerTimeSlotId(id: Long) {
        context.dataStore.edit { preferences ->
            preferences[KEY_NEXT_TRIGGER_SLOT_ID] = id
        }
    }
    
    suspend fun setShownPermissionGuide(shown: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_SHOWN_PERMISSION_GUIDE] = shown
        }
    }

    suspend fun setLogRetentionDays(days: Int) {
        context.dataStore.edit { preferences ->
            preferences[KEY_LOG_RETENTION_DAYS] = days
        }
    }
}
