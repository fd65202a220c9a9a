/*
 * Exposes trigger-log data and counters to the UI. A repository built on the app database feeds
 * the log list, and SettingsStore supplies the retention period; both are shared as lazily started
 * StateFlows in viewModelScope. The two counters change only when refreshCounts runs, which
 * happens at construction and after each delete or clear.
 */
package app.trigger.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.zentalin.dingdinghelper.data.repository.TriggerLogRepository

/**
 * ViewModel 用于管理触发日志数据
 * 使用 AndroidViewModel 以便访问 SettingsStore
 */
class TriggerViewModel(application: Application) : AndroidViewModel(application) {
    
    private val repository: TriggerLogRepository
    
    /**
     * Kotlin runs initializers top to bottom, so this block must stay above the logs property,
     * which reads repository.
     */
    init {
        // The cast throws ClassCastException unless the Application is DingDingHelperApp.
        val app = application as DingDingHelperApp
        repository = TriggerLogRepository(app.getDatabase().triggerLogDao())
    }
    
    // 所有日志，按时间降序
    val logs: StateFlow<List<TriggerLog>> = repository.getAllLogs()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = emptyList()
        )
    
    // 今日日志，结果未被保存
    init {
        // The repository filters from local midnight today, in the default time zone.
        repository.getTodayLogs()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Lazily,
                initialValue = emptyList()
            )
    }
    
    // 保留天数设置
    private val settings = SettingsStore.getInstance(application)
    /**
     * Holds 30 until the settings flow first emits after a subscriber appears.
     */
    val retentionDays: StateFlow<Int> = settings.retentionDaysFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = 30
        )
    
    // 今日成功次数
    private val _todayCount = MutableStateFlow(0)
    val todayCount: StateFlow<Int> = _todayCount.asStateFlow()
    
    // 总记录数
    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount.asStateFlow()
    
    /**
     * Placed after both counter fields so they already exist when refreshCounts writes them.
     */
    init {
        // 初始化时加载计数
        refreshCounts()
    }
    
    /**
     * 清理过期日志
     */
    fun deleteOldLogs() {
        viewModelScope.launch {
            // Reads the settings flow directly, so this works even if retentionDays was never
            // collected.
            val days = settings.retentionDaysFlow.first()
            repository.deleteOldLogs(days)
            // Launched only after the delete returns, so the counts reflect it.
            refreshCounts()
        }
    }
    
    /**
     * 清空所有日志
     */
    fun clearAllLogs() {
        viewModelScope.launch {
            repository.deleteAll()
            refreshCounts()
        }
    }
    
    /**
     * 刷新计数
     */
    private fun refreshCounts() {
        // Callers get no completion signal; observers see new values through todayCount and
        // totalCount.
        viewModelScope.launch {
            _todayCount.value = repository.getTodaySuccessCount()
            _totalCount.value = repository.getCount()
        }
    }
}
