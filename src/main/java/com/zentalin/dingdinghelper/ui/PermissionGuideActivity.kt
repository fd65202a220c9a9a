/*
 * Shows a screen that guides the user through turning on the accessibility service, the
 * battery-optimization exemption, exact alarms, notifications and, on some devices, auto-start.
 * Each row's click hands off to PermissionHelper, which opens the matching system page or request.
 * Status indicators are not changed when a row is clicked. They are recomputed in onResume, so
 * coming back from a system page refreshes them.
 */
package com.zentalin.dingdinghelper.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.databinding.ActivityPermissionGuideBinding
import com.zentalin.dingdinghelper.util.PermissionHelper

/**
 * 权限引导页面
 */
class PermissionGuideActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPermissionGuideBinding
    private lateinit var permissionHelper: PermissionHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissionGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "权限设置"

        // Must be created before setupViews, which queries the helper immediately to decide
        // whether the auto-start row is shown.
        permissionHelper = PermissionHelper(this)

        setupViews()
    }

    /**
     * Runs on first display and after every return from a system settings page, so the shown
     * status follows whatever the user changed there.
     */
    override fun onResume() {
        super.onResume()
        updatePermissionStatus()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow takes the same path as the system back action.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    private fun setupViews() {
        // 无障碍服务
        binding.layoutAccessibility.setOnClickListener {
            permissionHelper.openAccessibilitySettings()
        }

        // 电池优化
        binding.layoutBattery.setOnClickListener {
            // Once the exemption is already granted, tapping the row does nothing.
            if (!permissionHelper.isIgnoringBatteryOptimizations()) {
                permissionHelper.requestIgnoreBatteryOptimizations()
            }
        }

        // 精确闹钟
        binding.layoutAlarm.setOnClickListener {
            if (!permissionHelper.canScheduleExactAlarms()) {
                permissionHelper.openExactAlarmSettings()
            }
        }

        // 通知权限
        binding.layoutNotification.setOnClickListener {
            if (!permissionHelper.hasNotificationPermission()) {
                permissionHelper.requestNotificationPermission()
            }
        }

        // 自启动
        binding.layoutAutoStart.setOnClickListener {
            // Unlike the other rows, this one opens its settings page unconditionally, since no
            // status check exists for auto-start.
            permissionHelper.openAutoStartSettings()
        }

        // 根据设备品牌调整自启动提示
        if (permissionHelper.isChineseRom()) {
            binding.tvAutoStartHint.text = "检测到您使用的是${getBrandName()}设备，建议开启自启动权限以保证应用稳定运行。"
            binding.layoutAutoStart.visibility = View.VISIBLE
        } else {
            binding.layoutAutoStart.visibility = View.GONE
        }
    }

    /**
     * Covers four of the five rows; auto-start has no status indicator to refresh.
     */
    private fun updatePermissionStatus() {
        // 无障碍服务
        val isAccessibilityEnabled = permissionHelper.isAccessibilityServiceEnabled()
        updateStatusView(
            binding.tvAccessibilityStatus,
            binding.ivAccessibilityStatus,
            isAccessibilityEnabled
        )

        // 电池优化
        val isIgnoringBattery = permissionHelper.isIgnoringBatteryOptimizations()
        updateStatusView(
            binding.tvBatteryStatus,
            binding.ivBatteryStatus,
            isIgnoringBattery
        )

        // 精确闹钟
        val canScheduleExact = permissionHelper.canScheduleExactAlarms()
        updateStatusView(
            binding.tvAlarmStatus,
            binding.ivAlarmStatus,
            canScheduleExact
        )

        // 通知权限
        val hasNotification = permissionHelper.hasNotificationPermission()
        updateStatusView(
            binding.tvNotificationStatus,
            binding.ivNotificationStatus,
            hasNotification
        )
    }

    /**
     * Sets the text, colour and icon together so the label and icon of a row always agree, with
     * green check for enabled and red warning otherwise.
     */
    private fun updateStatusView(textView: TextView, imageView: ImageView, isEnabled: Boolean) {
        if (isEnabled) {
            textView.text = "已开启"
            textView.setTextColor(ContextCompat.getColor(this, R.color.status_success))
            imageView.setImageResource(R.drawable.ic_check)
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.status_success))
        } else {
            textView.text = "未开启"
            textView.setTextColor(ContextCompat.getColor(this, R.color.status_error))
            imageView.setImageResource(R.drawable.ic_warning)
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.status_error))
        }
    }

    private fun getBrandName(): String {
        // Known brand keys map to display names, for example "huawei" becomes 华为; any other value
        // falls back to Build.BRAND as given.
        return when (permissionHelper.getDeviceBrand()) {
            "xiaomi" -> "小米"
            "huawei" -> "华为"
            "oppo" -> "OPPO"
            "vivo" -> "vivo"
            "honor" -> "荣耀"
            "oneplus" -> "一加"
            "realme" -> "realme"
            "meizu" -> "魅族"
            else -> Build.BRAND
        }
    }
}
