package com.zentalin.dingdinghelper.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import app.clockin.helper.DateFormats
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * 触发日志实体
 * 
 * @param id 主键，自增
 * @param timeSlotId 关联的时间段ID
 * @param triggerTime 触发时间（毫秒时间戳）
 * @param status 触发状态：0=成功, 1=失败, 2=钉钉未安装, 3=权限不足
 * @param message 附加信息
 */
@Entity(
    tableName = "trigger_logs",
    foreignKeys = [
        ForeignKey(
            entity = TimeSlot::class,
            parentColumns = ["id"],
            childColumns = ["timeSlotId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("timeSlotId")]
)
/**
 * A log names an existing slot by timeSlotId, or none (null, as the detection services log), and
 * deleting a TimeSlot deletes its logs. The index serves that lookup.
 */
data class TriggerLog(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    /** 关联的时间段ID */
    val timeSlotId: Long?,
    
    /** 触发时间（毫秒时间戳） */
    val triggerTime: Long = System.currentTimeMillis(),
    
    /** 触发状态：0=成功, 1=失败, 2=钉钉未安装, 3=权限不足 */
    val status: Int = STATUS_SUCCESS,
    
    /** 附加信息 */
    val message: String = ""
) {
    companion object {
        /**
         * Stored as integers in the database, so existing values must keep their meaning.
         */
        const val STATUS_SUCCESS = 0
        const val STATUS_FAILED = 1
        const val STATUS_DINGDING_NOT_INSTALLED = 2
        const val STATUS_PERMISSION_DENIED = 3
    }
    
    /**
     * 获取格式化的触发时间
     */
    fun getFormattedTime(): String {
        // Uses the device zone at call time, so the output shifts if the zone changes.
        val dateTime = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(triggerTime),
            ZoneId.systemDefault()
        )
        return dateTime.format(DateFormats.DATE_TIME)
    }
    
    /**
     * 获取状态文本
     */
    fun getStatusText(): String {
        // Unknown codes display as unknown rather than throwing.
        return when (status) {
            STATUS_SUCCESS -> "成功"
            STATUS_FAILED -> "失败"
            STATUS_DINGDING_NOT_INSTALLED -> "钉钉未安装"
            STATUS_PERMISSION_DENIED -> "权限不足"
            else -> "未知"
        }
    }
    
    /**
     * 是否成功
     */
    fun isSuccess(): Boolean = status == STATUS_SUCCESS
}
