/*
 * Walks the user through seven permission steps and a completed state on a single card.
 * updateState records the new PermissionType in state and hides the secondary button only for
 * COMPLETED. It then calls updateStep with that step's number, icon and strings, and updateStep
 * reads state to choose the step label and the primary button text, so state must be assigned
 * first. onCreate requires seven child views, builds the binding, and hooks both buttons to
 * PermissionWizardClickListener instances that are told apart by 0 and 1. Every onResume launches
 * PermissionScanTask.run() in the lifecycle scope.
 */
package com.zentalin.dingdinghelper.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.zentalin.dingdinghelper.util.PermissionHelper
import kotlinx.coroutines.launch
import app.settings.SettingsStore
import app.dingding.tasks.PermissionScanTask
import app.dingding.tasks.PermissionType
import app.dingding.tasks.PermissionWizardClickListener
import wizardbinding.PermissionWizardBinding

class PermissionWizardActivity : AppCompatActivity() {
    lateinit var binding: PermissionWizardBinding
    lateinit var permissionHelper: PermissionHelper
    lateinit var preferencesManager: SettingsStore
    /**
     * Stays null until updateState first runs; while it is null, updateStep treats the card as an
     * ordinary numbered step.
     */
    var state: PermissionType? = null

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun updateState(activity: PermissionWizardActivity, newState: PermissionType) {
            // Assigned before updateStep is called because updateStep branches on this field.
            activity.state = newState
            val visibility = if (newState == PermissionType.COMPLETED) View.GONE else View.VISIBLE
            activity.binding.secondaryButton.setVisibility(visibility)

            // Each step shows its number, icon, title and description
            when (newState) {
                PermissionType.NOTIFICATION -> {
                    activity.updateStep(1, 2131165348, activity.getString(2131820879), activity.getString(2131820878))
                }
                PermissionType.NOTIFICATION_LISTENER -> {
                    activity.updateStep(2, 2131165348, activity.getString(2131820881), activity.getString(2131820880))
                }
                PermissionType.ACCESSIBILITY_SERVICE -> {
                    activity.updateStep(3, 2131165319, activity.getString(2131820883), activity.getString(2131820882))
                }
                PermissionType.BATTERY_OPTIMIZATION -> {
                    activity.updateStep(4, 2131165326, activity.getString(2131820885), activity.getString(2131820884))
                }
                PermissionType.EXACT_ALARM -> {
                    activity.updateStep(5, 2131165321, activity.getString(2131820887), activity.getString(2131820886))
                }
                PermissionType.OVERLAY -> {
                    activity.updateStep(6, 2131165340, activity.getString(2131820889), activity.getString(2131820888))
                }
                // Step 7 is the last permission step. updateStep leaves the primary button text
                // alone for AUTO_START, so the finish text set here is not overwritten.
                PermissionType.AUTO_START -> {
                    activity.updateStep(7, 2131165349, activity.getString(2131820891), activity.getString(2131820890))

                    val finishButtonText = activity.getString(2131820597)
                    activity.binding.primaryButton.setText(finishButtonText)
                }
                // COMPLETED reuses step number 7, so the bar stays full at 7 of 7 while updateStep
                // swaps the step label for a fixed completed string.
                PermissionType.COMPLETED -> {
                    activity.updateStep(7, 2131165333, activity.getString(2131820877), activity.getString(2131820876))

                    val retryButtonText = activity.getString(2131820595)
                    activity.binding.primaryButton.setText(retryButtonText)
                    activity.binding.progressBar.setProgress(7)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and look up the required child views
        val view = layoutInflater.inflate(2131427359, null, false)
        var missingId = 2131230827
        val primaryButton = ViewBindings.findChildViewById<MaterialButton>(view, 2131230827)
        if (primaryButton != null) {
            missingId = 2131230832
            val secondaryButton = ViewBindings.findChildViewById<MaterialButton>(view, 2131230832)
            if (secondaryButton != null) {
                missingId = 2131230988
                val iconView = ViewBindings.findChildViewById<ImageView>(view, 2131230988)
                if (iconView != null) {
                    missingId = 2131231122
                    val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, 2131231122)
                    if (progressBar != null) {
                        missingId = 2131231250
                        val descriptionText = ViewBindings.findChildViewById<TextView>(view, 2131231250)
                        if (descriptionText != null) {
                            missingId = 2131231258
                            val stepText = ViewBindings.findChildViewById<TextView>(view, 2131231258)
                            if (stepText != null) {
                                missingId = 2131231262
                                val titleText = ViewBindings.findChildViewById<TextView>(view, 2131231262)
                                if (titleText != null) {
                                    val root = view as ScrollView
                                    binding = PermissionWizardBinding(
                                        root, primaryButton, secondaryButton, iconView, progressBar,
                                        descriptionText, stepText, titleText
                                    )
                                    setContentView(root)
                                    permissionHelper = PermissionHelper(this)
                                    preferencesManager = SettingsStore.getInstance(this)
                                    // Both buttons share one listener class; the second argument,
                                    // 0 here and 1 below, is what tells the two instances apart.
                                    binding.primaryButton.setOnClickListener(PermissionWizardClickListener(this, DEFAULT_VALUE))
                                    binding.secondaryButton.setOnClickListener(PermissionWizardClickListener(this, 1))
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // Runs on every resume, so the scan repeats each time this activity returns to the
            // foreground, inside a coroutine that is cancelled with the lifecycle.
            PermissionScanTask(this@PermissionWizardActivity).run()
        }
    }

    /**
     * Fills the card for one step. For example, EXACT_ALARM passes 5, so the label is formatted
     * with (5, 7) and the bar shows 5 of 7. For COMPLETED the label is a fixed string and stepNum
     * only drives the bar.
     */
    fun updateStep(
        stepNum: Int,
        iconRes: Int,
        title: String,
        desc: String
    ) {
        val stepLabel: String = if (this.state == PermissionType.COMPLETED) {
            getString(2131820875)
        } else {
            getString(2131820892, stepNum, 7)
        }

        this.binding.stepText.setText(stepLabel)
        // The max is set before the progress, so stepNum is clamped against 7 rather than against
        // an earlier maximum.
        this.binding.progressBar.setMax(7)
        this.binding.progressBar.setProgress(stepNum)
        this.binding.titleText.setText(title)
        this.binding.descriptionText.setText(desc)
        this.binding.iconView.setImageResource(iconRes)
        // Only ordinary steps get the next text; AUTO_START and COMPLETED keep the text that
        // updateState sets after this call returns.
        if (this.state != PermissionType.AUTO_START && this.state != PermissionType.COMPLETED) {
            val nextButtonText = getString(2131820596)
            this.binding.primaryButton.setText(nextButtonText)
        }
    }
}
