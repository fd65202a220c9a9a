package com.zentalin.dingdinghelper.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Locale

/**
 * 监控时间段实体
 * 
 * @param id 主键，自增
 * @param triggerMinutes 触发时间，从0点开始的分钟数
 * @param randomMinutes 随机波动范围（分钟），实际时间 = triggerMinutes + random(0, randomMinutes)
 * @param isEnabled 是否启用
 * @param weekDays 启用日位掩码：1=周日, 2=周一, 4=周二, 8=周三, 16=周四, 32=周五, 64=周六
 */
@Entity(tableName = "time_slots")
data class TimeSlot(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    /** 触发时间（从0点开始的分钟数，24小时制） */
    val triggerMinutes: Int,
    
    /** 随机波动范围（分钟） */
    val randomMinutes: Int = 5,
    
    /** 是否启用 */
    val isEnabled: Boolean = true,
    
    /** 启用日位掩码：1=周日, 2=周一, 4=周二, 8=周三, 16=周四, 32=周五, 64=周六 */
    val weekDays: Int = 126,
    
    /** 备注信息（可选） */
    val remark: String = "",
    
    /** 创建时间 */
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * The default weekDays 126 is Monday through Saturday, unlike MASK_WEEKDAYS (62).
     */
    companion object {
        // 星期常量（与 Calendar.DAY_OF_WEEK 一致）
        const val WEEKDAY_SUNDAY = 1
        /**
         * WEEKDAY_* are day numbers for isDayEnabled, not bit values; never OR them into weekDays.
         */
        const val WEEKDAY_MONDAY = 2
        const val WEEKDAY_TUESDAY = 3
        const val WEEKDAY_WEDNESDAY = 4
        const val WEEKDAY_THURSDAY = 5
        const val WEEKDAY_FRIDAY = 6
        const val WEEKDAY_SATURDAY = 7
        
        // 预设组合
        const val MASK_WEEKDAYS = 0b0111110    // 工作日：周一(2)+周二(4)+周三(8)+周四(16)+周五(32) = 62
        const val MASK_WEEKEND = 0b1000001     // 周末：周日(1)+周六(64) = 65
        const val MASK_EVERYDAY = 0b1111111    // 每天：127
    }
    
    /**
     * 获取格式化的时间字符串 (HH:mm)
     */
    fun getTriggerTimeString(): String {
        // 545 gives 09:05. There is no wrap past midnight: 1500 gives 25:00. Locale.US keeps ASCII
        // digits.
        val hour = triggerMinutes / 60
        val minute = triggerMinutes % 60
        return String.format(Locale.US, "%02d:%02d", hour, minute)
    }
    
    /**
     * 获取带随机范围的时间显示
     */
    fun getTimeDisplayString(): String {
        return if (randomMinutes > 0) {
            "${getTriggerTimeString()} + 0~${randomMinutes}分钟"
        } else {
            getTriggerTimeString()
        }
    }
    
    /**
     * 检查某天是否启用
     * @param dayOfWeek Calendar.DAY_OF_WEEK (1=周日, 2=周一, ..., 7=周六)
     */
    fun isDayEnabled(dayOfWeek: Int): Boolean {
        // Day 1..7 maps to bit 0..6: Monday 2 checks bit value 2, Saturday 7 checks 64.
        val dayMask = 1 shl (dayOfWeek - 1)  // 转换为掩码位
        return (weekDays and dayMask) != 0
    }

    /**
     * 获取启用日的文字描述
     */
    fun getEnabledDaysString(): String {
        val dayNames = listOf("日", "一", "二", "三", "四", "五", "六")
        val enabledDays = mutableListOf<String>()
        
        for (i in 0..6) {
            if ((weekDays and (1 shl i)) != 0) {
                enabledDays.add("周${dayNames[i]}")
            }
        }
        
        // Only bits 0..6 count toward size, but the workday and weekend labels need an exact mask
        // match; an empty mask yields an empty string.
        return when {
            enabledDays.size == 7 -> "每天"
            enabledDays.size == 5 && weekDays == MASK_WEEKDAYS -> "工作日"
            enabledDays.size == 2 && weekDays == MASK_WEEKEND -> "周末"
            else -> enabledDays.joinToString("、")
        }
    }
}
