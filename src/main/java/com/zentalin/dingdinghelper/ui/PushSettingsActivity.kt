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
    lateinit var binding: PushSettingsBinding
    lateinit var helper: SettingsStore
    /** The settings under the name the tasks read. */
    val preferencesManager: SettingsStore get() = helper

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(inspect: Bundle?) {
        super.onCreate(inspect)
        // Inflate the layout and look up the required child views
        val view = layoutInflater.inflate(2131427360, null, false)
        // Holds the ID being looked up. Each nested check advances it, so the exception below
        // names the first required view that was not found.
        var missingId = 2131230830
        val button = ViewBindings.findChildViewById<MaterialButton>(view, 2131230830)
        if (button != null) {
            missingId = 2131230833
            val button2 = ViewBindings.findChildViewById<MaterialButton>(view, 2131230833)
            if (button2 != null) {
                missingId = 2131230834
                val button3 = ViewBindings.findChildViewById<MaterialButton>(view, 2131230834)
                if (button3 != null) {
                    missingId = 2131230928
                    val input = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230928)
                    if (input != null) {
                        missingId = 2131230929
                        val input2 = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230929)
                        if (input2 != null) {
                            missingId = 2131230930
                            val input3 = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230930)
                            if (input3 != null) {
                                missingId = 2131230932
                                val input4 = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230932)
                                if (input4 != null) {
                                    missingId = 2131230933
                                    val input5 = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230933)
                                    if (input5 != null) {
                                        missingId = 2131230934
                                        val input6 = ViewBindings.findChildViewById<TextInputEditText>(view, 2131230934)
                                        if (input6 != null) {
                                            missingId = 2131230986
                                            val image = ViewBindings.findChildViewById<ImageView>(view, 2131230986)
                                            if (image != null) {
                                                missingId = 2131230996
                                                val layout = ViewBindings.findChildViewById<LinearLayout>(view, 2131230996)
                                                if (layout != null) {
                                                    missingId = 2131230997
                                                    val layout2 = ViewBindings.findChildViewById<LinearLayout>(view, 2131230997)
                                                    if (layout2 != null) {
                                                        missingId = 2131231199
                                                        val toggle = ViewBindings.findChildViewById<MaterialSwitch>(view, 2131231199)
                                                        if (toggle != null) {
                                                            missingId = 2131231201
                                                            val toggle2 = ViewBindings.findChildViewById<MaterialSwitch>(view, 2131231201)
                                                            if (toggle2 != null) {
                                                                missingId = 2131231237
                                                                val toolbar = ViewBindings.findChildViewById<Toolbar>(view, 2131231237)
                                                                if (toolbar != null) {
                                                                    missingId = 2131231249
                                                                    val label = ViewBindings.findChildViewById<TextView>(view, 2131231249)
                                                                    if (label != null) {
                                                                        missingId = 2131231255
                                                                        val label2 = ViewBindings.findChildViewById<TextView>(view, 2131231255)
                                                                        if (label2 != null) {
                                                                            // The layout root must be a CoordinatorLayout, or
                                                                            // this cast throws ClassCastException.
                                                                            val root = view as CoordinatorLayout
                                                                            // Argument order must match the PushSettingsBinding
                                                                            // constructor. Swapping two views of the same type
                                                                            // would compile but wire the wrong widget.
                                                                            binding = PushSettingsBinding(
                                                                                root, button, button2, button3,
                                                                                input, input2, input3, input4, input5, input6,
                                                                                image, layout, layout2, toggle, toggle2,
                                                                                toolbar, label, label2
                                                                            )
                                                                            setContentView(root)
                                                                            // setSupportActionBar must come before the
                                                                            // supportActionBar calls below, or they would see
                                                                            // null and skip the up arrow and title.
                                                                            setSupportActionBar(binding.toolbar)
                                                                            supportActionBar?.setDisplayHomeAsUpEnabled(true)
                                                                            supportActionBar?.setTitle(getString(2131820843))
                                                                            // helper is lateinit and is assigned before the
                                                                            // listeners and the load task are set up. Anything
                                                                            // reading it through this activity afterwards finds
                                                                            // it initialized instead of throwing
                                                                            // UninitializedPropertyAccessException.
                                                                            helper = SettingsStore.getInstance(this)
                                                                            // Each listener class dispatches on its integer
                                                                            // argument. Checked listeners use 0 and 1, and click
                                                                            // listeners use 0 to 5. Changing a number reassigns
                                                                            // that view's action.
                                                                            binding.pushSwitch.setOnCheckedChangeListener(PushSettingsCheckedListener(this, DEFAULT_VALUE))
                                                                            binding.saveButton.setOnClickListener(PushSettingsClickListener(this, DEFAULT_VALUE))
                                                                            binding.testButton.setOnClickListener(PushSettingsClickListener(this, 1))
                                                                            binding.optionSwitch.setOnCheckedChangeListener(PushSettingsCheckedListener(this, 1))
                                                                            binding.clearButton.setOnClickListener(PushSettingsClickListener(this, 2))
                                                                            binding.helpIcon.setOnClickListener(PushSettingsClickListener(this, 3))
                                                                            binding.optionRow.setOnClickListener(PushSettingsClickListener(this, 4))
                                                                            binding.resetButton.setOnClickListener(PushSettingsClickListener(this, 5))
                                                                            // The load runs only in onCreate, unlike the other
                                                                            // screens that refresh in onResume. Stored values
                                                                            // are re-read only when the activity is recreated.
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
        // Reached only when a lookup returned null. getResourceName turns the numeric ID into a
        // readable resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * The up arrow goes through the back dispatcher instead of calling finish(), so any registered
     * back callbacks run the same as for the system back action.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
