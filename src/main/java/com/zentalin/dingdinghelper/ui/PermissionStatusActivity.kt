/*
 * Builds a screen that lists permission rows beneath a toolbar. onCreate inflates the layout,
 * looks up the container and then the toolbar, wraps them with the root in
 * PermissionStatusBinding, and throws an exception naming the first child it cannot find. Each
 * onResume launches a coroutine that constructs a PermissionRowsRenderer for this activity.
 * addStatusRow appends one inflated, colored row to binding.container. The lateinit fields are
 * assigned only when onCreate gets through every lookup.
 */
package com.zentalin.dingdinghelper.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.util.PermissionHelper
import kotlinx.coroutines.launch
import app.settings.SettingsStore
import statusbinding.PermissionStatusBinding
import app.dingding.tasks.PermissionRowsRenderer

class PermissionStatusActivity : AppCompatActivity() {
    lateinit var binding: PermissionStatusBinding
    lateinit var permissionHelper: PermissionHelper
    lateinit var preferencesManager: SettingsStore

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and look up the required child views
        val view = layoutInflater.inflate(2131427358, null, false)
        // Holds the ID about to be looked up and is advanced before each lookup, so when a lookup
        // returns null the exception at the end names that exact view.
        var missingId = 2131230872
        val layout = ViewBindings.findChildViewById<LinearLayout>(view, 2131230872)
        if (layout != null) {
            missingId = 2131231237
            val toolbar = ViewBindings.findChildViewById<Toolbar>(view, 2131231237)
            if (toolbar != null) {
                // The inflated root is used as a LinearLayout, so the cast throws
                // ClassCastException if the layout's root is another view type.
                val root = view as LinearLayout
                binding = PermissionStatusBinding(root, layout, toolbar)
                setContentView(root)
                setSupportActionBar(binding.toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                // The navigation icon finishes this activity directly rather than going through
                // onSupportNavigateUp.
                binding.toolbar.setNavigationOnClickListener {
                    finish()
                }
                permissionHelper = PermissionHelper(this)
                preferencesManager = SettingsStore.getInstance(this)
                return
            }
        }
        // Reached only after a lookup returns null; getResourceName turns missingId into its
        // package:type/name form for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a new PermissionRowsRenderer is constructed each time the
        // screen returns to the foreground, inside a coroutine that is cancelled with the
        // activity's lifecycle.
        lifecycleScope.launch {
            PermissionRowsRenderer(this@PermissionStatusActivity)
        }
    }

    /**
     * Each call appends one row and nothing clears the container first, so repeated calls with the
     * same title produce duplicate rows. It reads binding, so it must run after a successful
     * onCreate.
     */
    fun addStatusRow(
        title: String,
        subtitle: String,
        isGranted: Boolean,
        isWarning: Boolean,
        iconRes: Int,
        destination: () -> Unit
    ) {
        // Inflating with attachToRoot false gives the row the container's layout params but leaves
        // it detached until addView below.
        val itemView =
            LayoutInflater.from(this).inflate(2131427381, binding.container, false)

        val tvTitle = itemView.findViewById<TextView>(R.id.item_title)
        val tvSubtitle = itemView.findViewById<TextView>(R.id.tv_subtitle)
        val imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
        val imgStatus = itemView.findViewById<ImageView>(R.id.imgStatus)

        tvTitle.text = title
        tvSubtitle.text = subtitle
        imgIcon.setImageResource(iconRes)

        // isGranted wins when both flags are set. Warning and normal rows use the same status icon
        // and differ only in color resource.
        when {
            isGranted -> {
                tvSubtitle.setTextColor(ContextCompat.getColor(this, 2131034900))
                imgStatus.setImageResource(2131165333)
                imgStatus.setColorFilter(ContextCompat.getColor(this, 2131034900))
            }
            isWarning -> {
                tvSubtitle.setTextColor(ContextCompat.getColor(this, 2131034901))
                imgStatus.setImageResource(2131165351)
                imgStatus.setColorFilter(ContextCompat.getColor(this, 2131034901))
            }
            else -> {
                tvSubtitle.setTextColor(ContextCompat.getColor(this, 2131034897))
                imgStatus.setImageResource(2131165351)
                imgStatus.setColorFilter(ContextCompat.getColor(this, 2131034897))
            }
        }

        // destination runs on a tap anywhere on the row, not only on the status icon.
        itemView.setOnClickListener { destination() }
        binding.container.addView(itemView)
    }
}
