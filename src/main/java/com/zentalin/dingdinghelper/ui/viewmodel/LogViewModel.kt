/*
 * Supplies trigger-log data and the log retention setting to the UI. The log lists and the
 * retention value are flows turned into StateFlows that start only on first collection. The two
 * counts are one-off queries copied into MutableStateFlows by refreshStats, so they change only
 * when it runs. init, clearAllLogs and cleanOldLogs call it, the last two after their deletes.
 */
package com.zentalin.dingdinghelper.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import com.zentalin.dingdinghelper.data.repository.TriggerLogRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LogViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws at construction if the Application is not a DingDingHelperApp.
     */
    private val database = (application as DingDingHelperApp).database
    private val triggerLogRepository = TriggerLogRepository(database.triggerLogDao())
    private val preferencesManager = PreferencesManager.getInstance(application)

    // 所有日志
    val allLogs: StateFlow<List<TriggerLog>> = triggerLogRepository.getAllLogs()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // 今日日志
    val todayLogs: StateFlow<List<TriggerLog>> = triggerLogRepository.getTodayLogs()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // 日志保留天数
    val logRetentionDays: StateFlow<Int> = preferencesManager.getLogRetentionDays()
        .stateIn(viewModelScope, SharingStarted.Lazily, 30)

    // 今日成功次数
    private val _todaySuccessCount = MutableStateFlow(0)
    /**
     * This value is not tied to the database, so new logs leave it stale until refreshStats runs
     * again.
     */
    val todaySuccessCount: StateFlow<Int> = _todaySuccessCount.asStateFlow()

    // 日志总数
    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount.asStateFlow()

    init {
        refreshStats()
    }

    fun refreshStats() {
        // Both counts are queried one after the other in one coroutine. Overlapping calls can
        // finish in any order, and the last to write wins.
        viewModelScope.launch {
            _todaySuccessCount.value = triggerLogRepository.getTodaySuccessCount()
            _totalCount.value = triggerLogRepository.getCount()
        }
    }

    fun clearAllLogs() {
        viewModelScope.launch {
            triggerLogRepository.deleteAll()
            // deleteAll suspends until it finishes, so the counts that refreshStats launches read
            // the table after the delete.
            refreshStats()
        }
    }

    fun cleanOldLogs() {
        viewModelScope.launch {
            // Read from the store, not logRetentionDays, which holds 30 until something collects it.
            val days = preferencesManager.getLogRetentionDays().first()
            triggerLogRepository.deleteOldLogs(days)
            refreshStats()
        }
    }

    fun setLogRetentionDays(days: Int) {
        viewModelScope.launch {
            // This does not trigger a cleanup. The new value reaches logRetentionDays through its
            // flow once something collects it.
            preferencesManager.setLogRetentionDays(days)
        }
    }
}
