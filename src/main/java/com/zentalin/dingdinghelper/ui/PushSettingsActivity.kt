/*
 * Builds a settings form for push delivery from switches, text inputs, buttons and a toolbar.
 * onCreate looks up seventeen required child views one after another. It builds
 * PushSettingsBinding from those views and the root, and throws an exception naming the first view
 * it cannot find. After the toolbar is set up, onCreate assigns preferencesManager and attaches
 * two PushSettingsCheckedListener and six PushSettingsClickListener instances, each keyed by a
 * small integer. It then launches loadPushSettings once per creation. Pressing the up arrow goes
 * through the back dispatcher, so it behaves like a system back press.
 */
package com.zentalin.dingdinghelper.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch
import pushbinding.PushSettingsBinding
import app.settings.SettingsStore
import app.dingding.tasks.PushSettingsCheckedListener
import app.dingding.tasks.PushSettingsClickListener
import app.dingding.tasks.loadPushSettings

class PushSettingsActivity : AppCompatActivity() {
    /**
     * Assigned only after all seventeen lookups succeed; every listener is created after it, so
     * binding is already initialized by the time any of them can fire.
     */
    lateinit var binding: PushSettingsBinding
    lateinit var preferencesManager: SettingsStore

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and look up the required child views
        val view = layoutInflater.inflate(2131427360, null, false)
        // Holds the ID about to be looked up and is advanced before each lookup, so the exception
        // at the end names the first view that came back null.
        var missingId = 2131230830
        val saveButton = ViewBindings.findChildViewById<MaterialButton>(view, 2131230830)
        if (saveButton != null) {
            missingId = 2131230833
            val testButton = ViewBindings.findChildViewById<MaterialButton>(view, 2131230833)
            if (testButton != null) {
                missingId = 2131230834
                val qqPresetButton = ViewBindings.findChildViewById<MaterialButton>(view, 2131230834)
                if (qqPresetButton != null) {
                    missingId = 2131230928
                    val sendKeyInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230928)
                    if (sendKeyInput != null) {
                        missingId = 2131230929
                        val smtpHostInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230929)
                        if (smtpHostInput != null) {
                            missingId = 2131230930
                            val smtpPortInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230930)
                            if (smtpPortInput != null) {
                                missingId = 2131230932
                                val usernameInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230932)
                                if (usernameInput != null) {
                                    missingId = 2131230933
                                    val passwordInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230933)
                                    if (passwordInput != null) {
                                        missingId = 2131230934
                                        val fromInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230934)
                                        if (fromInput != null) {
                                            missingId = 2131230986
                                            val helpIcon = ViewBindings.findChildViewById<ImageView>(view, 2131230986)
                                            if (helpIcon != null) {
                                                missingId = 2131230996
                                                val advancedHeader = ViewBindings.findChildViewById<LinearLayout>(view, 2131230996)
                                                if (advancedHeader != null) {
                                                    missingId = 2131230997
                                                    val advancedSection = ViewBindings.findChildViewById<LinearLayout>(view, 2131230997)
                                                    if (advancedSection != null) {
                                                        missingId = 2131231199
                                                        val pushSwitch = ViewBindings.findChildViewById<MaterialSwitch>(view, 2131231199)
                                                        if (pushSwitch != null) {
                                                            missingId = 2131231201
                                                            val emailSwitch = ViewBindings.findChildViewById<MaterialSwitch>(view, 2131231201)
                                                            if (emailSwitch != null) {
                                                                missingId = 2131231237
                                                                val toolbar = ViewBindings.findChildViewById<Toolbar>(view, 2131231237)
                                                                if (toolbar != null) {
                                                                    missingId = 2131231249
                                                                    val expandIcon = ViewBindings.findChildViewById<TextView>(view, 2131231249)
                                                                    if (expandIcon != null) {
                                                                        missingId = 2131231255
                                                                        val serverChanLink = ViewBindings.findChildViewById<TextView>(view, 2131231255)
                                                                        if (serverChanLink != null) {
                                                                            // The inflated root is used as a CoordinatorLayout,
                                                                            // so the cast throws ClassCastException if the
                                                                            // layout's root is another view type.
                                                                            val root = view as CoordinatorLayout
                                                                            binding = PushSettingsBinding(
                                                                                root, saveButton, testButton, qqPresetButton,
                                                                                sendKeyInput, smtpHostInput, smtpPortInput, usernameInput, passwordInput, fromInput,
                                                                                helpIcon, advancedHeader, advancedSection, pushSwitch, emailSwitch,
                                                                                toolbar, expandIcon, serverChanLink
                                                                            )
                                                                            setContentView(root)
                                                                            // Installing the toolbar as the support action bar
                                                                            // is what makes supportActionBar non-null on the
                                                                            // next lines, so the up arrow and the title are
                                                                            // applied to this toolbar.
                                                                            setSupportActionBar(binding.toolbar)
                                                                            supportActionBar?.setDisplayHomeAsUpEnabled(true)
                                                                            // The title comes from a string resource and
                                                                            // replaces whatever title the action bar showed
                                                                            // before.
                                                                            supportActionBar?.setTitle(getString(2131820843))
                                                                            // preferencesManager is lateinit and is assigned
                                                                            // before the listeners and the load task are set up.
                                                                            // Anything reading it through this activity afterwards
                                                                            // finds it initialized instead of throwing
                                                                            // UninitializedPropertyAccessException.
                                                                            preferencesManager = SettingsStore.getInstance(this)
                                                                            // The integer is the only thing that distinguishes
                                                                            // instances of one listener class. The checked
                                                                            // listener uses 0 for pushSwitch and 1 for
                                                                            // emailSwitch. The click listener uses 0 to 5 across
                                                                            // serverChanLink, testButton, qqPresetButton,
                                                                            // helpIcon, advancedHeader and saveButton. Two views
                                                                            // given the same class and number receive identical
                                                                            // listeners.
                                                                            binding.pushSwitch.setOnCheckedChangeListener(PushSettingsCheckedListener(this, DEFAULT_VALUE))
                                                                            binding.serverChanLink.setOnClickListener(PushSettingsClickListener(this, DEFAULT_VALUE))
                                                                            binding.testButton.setOnClickListener(PushSettingsClickListener(this, 1))
                                                                            binding.emailSwitch.setOnCheckedChangeListener(PushSettingsCheckedListener(this, 1))
                                                                            binding.qqPresetButton.setOnClickListener(PushSettingsClickListener(this, 2))
                                                                            binding.helpIcon.setOnClickListener(PushSettingsClickListener(this, 3))
                                                                            binding.advancedHeader.setOnClickListener(PushSettingsClickListener(this, 4))
                                                                            binding.saveButton.setOnClickListener(PushSettingsClickListener(this, 5))
                                                                            // Starts after every listener is attached. If the
                                                                            // load sets a switch's checked state and that state
                                                                            // actually changes, the checked listener registered
                                                                            // above is told about it. Because it runs from
                                                                            // onCreate, a recreated activity loads again.
                                                                            lifecycleScope.launch {
                                                                                loadPushSettings(this@PushSettingsActivity)
                                                                            }
                                                                            return
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null; getResourceName turns
        // missingId into its package:type/name form for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Sends the up arrow through the back dispatcher, so any registered back callback handles it
     * the same way as a system back press. Returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
