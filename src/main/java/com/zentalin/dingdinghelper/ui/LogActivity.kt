/*
 * Shows the log screen. It inflates the layout and looks up each required child view in turn,
 * throwing with the resource name of the first one that is missing; otherwise it builds
 * LogBinding, sets up the toolbar and attaches a LogAdapter to the RecyclerView. Three collector
 * objects each run in their own lifecycleScope coroutine, so all of them stop when the activity is
 * destroyed. The menu offers clearing the log behind a confirmation dialog, or deleting old logs
 * through the view model.
 */
package com.zentalin.dingdinghelper.ui

import androidx.viewbinding.ViewBindings

import app.dingding.tasks.DialogClickHandler
import app.dingding.tasks.LogEntriesCollector
import app.dingding.tasks.LogTodayCountCollector
import app.dingding.tasks.LogTotalCountCollector

import adapter.LogAdapter
import adapter.LogItemFactory

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentalin.dingdinghelper.R

import databinding.LogBinding

import kotlinx.coroutines.launch

import androidx.appcompat.app.AlertDialog

import app.trigger.viewmodel.DeleteOldLogsCoroutine
import app.trigger.viewmodel.TriggerViewModel

class LogActivity : AppCompatActivity() {
    lateinit var binding: LogBinding
    lateinit var adapter: LogAdapter
    /**
     * viewModels() scopes the TriggerViewModel to this activity, so it survives configuration
     * changes such as rotation.
     */
    val viewModel: TriggerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is inflated with a null parent and is not attached; it only becomes visible
        // through setContentView below.
        val view: View = layoutInflater.inflate(2131427356, null, false)
        // Tracks which required view is being looked up, for the error message below
        var missingId = 2131230923
        val emptyText: TextView? = ViewBindings.findChildViewById(view, 2131230923)
        if (emptyText != null) {
            missingId = 2131231128
            val recyclerView: RecyclerView? = ViewBindings.findChildViewById(view, 2131231128)
            if (recyclerView != null) {
                missingId = 2131231237
                val toolbar: Toolbar? = ViewBindings.findChildViewById(view, 2131231237)
                if (toolbar != null) {
                    missingId = 2131231264
                    val statusText: TextView? = ViewBindings.findChildViewById(view, 2131231264)
                    if (statusText != null) {
                        missingId = 2131231265
                        val summaryText: TextView? = ViewBindings.findChildViewById(view, 2131231265)
                        if (summaryText != null) {
                            // The cast assumes the layout's root is a CoordinatorLayout; any other
                            // root throws ClassCastException here.
                            val root = view as CoordinatorLayout
                            binding = LogBinding(root, emptyText, recyclerView, toolbar, statusText, summaryText)
                            setContentView(root)
                            // This call must come before supportActionBar is used, because
                            // supportActionBar is null until a toolbar is set.
                            setSupportActionBar(binding.toolbar)
                            supportActionBar?.setDisplayHomeAsUpEnabled(true)
                            supportActionBar?.title = getString(R.string.log_title)

                            adapter = LogAdapter(LogItemFactory(0))
                            binding.recyclerView.layoutManager = LinearLayoutManager(this)
                            binding.recyclerView.adapter = adapter

                            // Separate coroutines keep one suspended collector from blocking the
                            // other two, and lifecycleScope cancels all three on destroy.
                            lifecycleScope.launch { LogEntriesCollector(this@LogActivity)() }
                            lifecycleScope.launch { LogTodayCountCollector(this@LogActivity)() }
                            lifecycleScope.launch { LogTotalCountCollector(this@LogActivity)() }
                            // Returning here skips the throw below, which is reached only when one
                            // of the lookups above returned null.
                            return
                        }
                    }
                }
            }
        }
        // Example: if the RecyclerView lookup fails, missingId still holds the ID it was given
        // just before that lookup, so the message names that view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_log, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_clear) {
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(R.string.confirm_clear)
            dialog.setMessage(R.string.confirm_clear_msg)
            // The confirm button runs DialogClickHandler, and the null cancel listener just
            // dismisses the dialog.
            dialog.setPositiveButton(R.string.action_confirm, DialogClickHandler(0, this))
            dialog.setNegativeButton(R.string.action_cancel, null)
            dialog.show()
            return true
        } else if (id == R.id.action_delete_old) {
            // This runs in viewModelScope rather than lifecycleScope, so the deletion keeps going
            // if the activity is destroyed partway through, and stops only when the view model is
            // cleared.
            viewModel.viewModelScope.launch { DeleteOldLogsCoroutine(viewModel)() }
            return true
        }
        // Unhandled IDs, including the home button, go to the superclass, which for home leads to
        // onSupportNavigateUp.
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through the back dispatcher, so any registered back callbacks run
        // first; with none registered, the activity finishes.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    companion object {
        const val defaultFlag: Int = 0
    }
}
