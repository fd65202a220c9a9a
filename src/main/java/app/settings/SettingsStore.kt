/*
 * Holds the app's preference keys and the flows that read them. getInstance builds one shared
 * store per process on the application context. Each flow maps the DataStore data to one key with
 * a default for absent values, so a fresh install reads false, 0, 30 or an empty string. Several
 * properties and getters are aliases of the same flow, and setEnabled and setNextTriggerTime write
 * single values.
 */
package app.settings

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsStore(
    /**
     * Every data-store lookup in this class goes through this context.
     */
    val context: Context
) {
    companion object {
        /**
         * Being volatile, a store written to instance by one thread is seen by every thread that reads
         * it afterwards.
         */
        @Volatile
        @JvmStatic
        var instance: SettingsStore? = null

        @JvmStatic
        fun getInstance(context: Context): SettingsStore = instance ?: synchronized(this) {
            // Keeps the application context, so a store first requested from an activity does not
            // hold on to that activity.
            instance ?: SettingsStore(context.applicationContext).also { instance = it }
        }

        @JvmStatic
        fun get(context: Context): SettingsStore = getInstance(context)

        // 预定义的各种key
        /**
         * These strings are the names values are saved under; renaming one leaves values saved under
         * the old name out of reach of this constant.
         */
        @JvmField val enabledKey = booleanPreferencesKey("enabled")
        /**
         * Read by nextTriggerTime, which gives 0 when nothing is stored.
         */
        @JvmField val nextTriggerTimeKey = longPreferencesKey("next_trigger_time")
        @JvmField val nextTriggerSlotIdKey = longPreferencesKey("next_trigger_slot_id")
        @JvmField val shownPermissionGuideKey = booleanPreferencesKey("shown_permission_guide")
        @JvmField val isPerformingSetupKey = booleanPreferencesKey("is_performing_setup")
        /**
         * Read by retentionDaysFlow with a default of 30 days when never set.
         */
        @JvmField val logRetentionDaysKey = intPreferencesKey("log_retention_days")

        // 邮箱相关的key
        @JvmField val emailHostKey = stringPreferencesKey("email_host")
        /**
         * The port is saved as text, not as a number.
         */
        @JvmField val emailPortKey = stringPreferencesKey("email_port")
        @JvmField val emailUsernameKey = stringPreferencesKey("email_username")
        @JvmField val emailPasswordKey = stringPreferencesKey("email_password")
        /**
         * email_to backs both recipient and getSmtpFrom, so the screen's from field and the
         * recipient are one stored value.
         */
        @JvmField val emailToKey = stringPreferencesKey("email_to")
        @JvmField val emailEnabledKey = booleanPreferencesKey("email_enabled")

        // Server Chan相关的key
        @JvmField val serverChanKeyPref = stringPreferencesKey("server_chan_key")
        @JvmField val serverChanEnabledKey = booleanPreferencesKey("server_chan_enabled")

        // 新用户设置相关的key
        @JvmField val guideAutoStartShownKey = booleanPreferencesKey("guide_auto_start_shown")
        @JvmField val acceptedPrivacyPolicyKey = booleanPreferencesKey("accepted_privacy_policy")
        @JvmField val skippedVersionKey = stringPreferencesKey("skipped_version")
    }

    /**
     * A missing key yields the default, so read(logRetentionDaysKey, 30) emits 30 until a value is
     * stored, and each later change emits again.
     */
    private fun <T> read(key: Preferences.Key<T>, default: T): Flow<T> =
        DataStores.getDataStore(context).data.map { it[key] ?: default }

    // 各个设置的数据流
    val enabled: Flow<Boolean> = read(enabledKey, false)
    /**
     * isEnabled and alarmEnabled both return the enabled flow and are not separate settings.
     */
    val isEnabled: Flow<Boolean> get() = enabled
    val alarmEnabled: Flow<Boolean> get() = enabled
    val nextTriggerTime: Flow<Long> = read(nextTriggerTimeKey, 0L)
    val retentionDaysFlow: Flow<Int> = read(logRetentionDaysKey, 30)
    /**
     * JvmName renames the generated getter, which would otherwise clash on the JVM with the
     * getPushEnabled() function below.
     */
    @get:JvmName("pushEnabledFlow") val pushEnabled: Flow<Boolean> = read(serverChanEnabledKey, false)
    val pushKey: Flow<String> = read(serverChanKeyPref, "")
    @get:JvmName("emailEnabledFlow") val emailEnabled: Flow<Boolean> = read(emailEnabledKey, false)
    @get:JvmName("smtpHostFlow") val smtpHost: Flow<String> = read(emailHostKey, "")
    @get:JvmName("smtpPortFlow") val smtpPort: Flow<String> = read(emailPortKey, "")
    val smtpUser: Flow<String> = read(emailUsernameKey, "")
    /**
     * senderAddress is the SMTP username flow under another name.
     */
    val senderAddress: Flow<String> get() = smtpUser
    val password: Flow<String> = read(emailPasswordKey, "")
    val recipient: Flow<String> = read(emailToKey, "")
    val guideAutoStartShown: Flow<Boolean> = read(guideAutoStartShownKey, false)

    /**
     * These getters return the property flows unchanged, so each pair reads the same key.
     */
    fun getAutoStartGuideShown(): Flow<Boolean> = guideAutoStartShown
    fun getPushEnabled(): Flow<Boolean> = pushEnabled
    fun getSendKey(): Flow<String> = pushKey
    fun getEmailEnabled(): Flow<Boolean> = emailEnabled
    fun getSmtpHost(): Flow<String> = smtpHost
    fun getSmtpPort(): Flow<String> = smtpPort
    fun getSmtpUsername(): Flow<String> = smtpUser
    fun getSmtpPassword(): Flow<String> = password
    /** The push screen's "from" field, saved as email_to. */
    fun getSmtpFrom(): Flow<String> = recipient

    suspend fun setEnabled(value: Boolean) {
        // edit suspends until the new value is written.
        DataStores.getDataStore(context).edit { it[enabledKey] = value }
    }

    // 设置下次触发时间的suspend函数
    suspend fun setNextTriggerTime(value: Long) {
        // Takes any Long, and NextTriggerTimeReset stores 0 here.
        DataStores.getDataStore(context).edit { it[nextTriggerTimeKey] = value }
    }
}
