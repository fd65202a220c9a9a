/*
 * Holds the main screen's state and its edits to time slots, the master switch and trigger logs.
 * At construction it takes the database from the application, builds a repository over each of two
 * DAOs, and takes the preferences and settings singletons. Each read is a StateFlow started lazily
 * in viewModelScope, so its source is collected only after the first observer arrives and shows
 * its default (empty list, false or 0) until then. Each write starts a coroutine in viewModelScope
 * and returns at once, so the write can be cancelled if the ViewModel is cleared.
 */
package com.zentalin.dingdinghelper.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zentalin.dingdinghelper.DingDingHelperApp
import com.zentalin.dingdinghelper.data.AppDatabase
import com.zentalin.dingdinghelper.data.PreferencesManager
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.data.entity.TriggerLog
import com.zentalin.dingdinghelper.data.repository.TimeSlotRepository
import com.zentalin.dingdinghelper.data.repository.TriggerLogRepository
import app.settings.SettingsStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

// [INPUT]: 依赖 DingDingHelperApp 获取数据库, AppDatabase, Repository, PreferencesManager, Entity
// [OUTPUT]: 对外提供 MainViewModel 类, 供 UI 层注入

/**
 * 主界面ViewModel
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application must be a DingDingHelperApp, since any other Application type makes this
     * cast throw when the ViewModel is built.
     */
    private val database: AppDatabase = (application as DingDingHelperApp).database
    private val timeSlotRepository = TimeSlotRepository(database.timeSlotDao())
    private val triggerLogRepository = TriggerLogRepository(database.triggerLogDao())
    private val preferencesManager = PreferencesManager.getInstance(application)

    /** The slot repository and the settings, under the names the tasks and coroutines read. */
    val repository: TimeSlotRepository get() = timeSlotRepository
    val settings: SettingsStore = SettingsStore.getInstance(application)

    // 时间段列表
    val timeSlots: StateFlow<List<TimeSlot>> = timeSlotRepository.getAllTimeSlots()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // 总开关状态
    val isEnabled: StateFlow<Boolean> = preferencesManager.isEnabled
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    // 下次触发时间
    val nextTriggerTime: StateFlow<Long> = preferencesManager.nextTriggerTime
        .stateIn(viewModelScope, SharingStarted.Lazily, 0L)

    // 今日触发记录
    val todayLogs: StateFlow<List<TriggerLog>> = triggerLogRepository.getTodayLogs()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // 最近10条记录
    val recentLogs: StateFlow<List<TriggerLog>> = triggerLogRepository.getRecentLogs(10)
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * 设置总开关
     */
    fun setEnabled(enabled: Boolean) {
        // Returns before the preference is written, so callers should observe isEnabled rather
        // than read it right after this call.
        viewModelScope.launch {
            preferencesManager.setEnabled(enabled)
        }
    }

    /**
     * 添加时间段
     */
    fun addTimeSlot(timeSlot: TimeSlot) {
        viewModelScope.launch {
            // The insert runs asynchronously, and timeSlots shows the new row only when the
            // repository flow emits again.
            timeSlotRepository.insert(timeSlot)
        }
    }

    /**
     * 更新时间段
     */
    fun updateTimeSlot(timeSlot: TimeSlot) {
        viewModelScope.launch {
            timeSlotRepository.update(timeSlot)
        }
    }

    /**
     * 删除时间段
     */
    fun deleteTimeSlot(timeSlot: TimeSlot) {
        viewModelScope.launch {
            timeSlotRepository.delete(timeSlot)
        }
    }

    /**
     * 切换时间段启用状态
     */
    fun updateTimeSlotEnabled(id: Long, isEnabled: Boolean) {
        viewModelScope.launch {
            // Changes only the enabled flag of the row with this id, so the caller needs no full
            // TimeSlot to toggle it.
            timeSlotRepository.updateEnabled(id, isEnabled)
        }
    }

    /**
     * 根据ID获取时间段
     */
    suspend fun getTimeSlotById(id: Long): TimeSlot? {
        // This is a one-time suspend read in the caller's coroutine, unlike timeSlots, which keeps
        // updating.
        return timeSlotRepository.getTimeSlotById(id)
    }
}
