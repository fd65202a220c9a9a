/*
 * Shows TimeSlot rows in a RecyclerView and forwards user actions on each row to the three
 * callbacks given to the constructor. Submitted lists are diffed by DiffCallback, first by id and
 * then by full equality, so only changed rows are rebound. Each bind refreshes the row's text,
 * switch and opacity, and reattaches every listener with that row's current slot.
 */
package com.zentalin.dingdinghelper.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.databinding.ItemTimeSlotBinding

class TimeSlotAdapter(
    private val onItemClick: (TimeSlot) -> Unit,
    private val onItemLongClick: (TimeSlot) -> Unit,
    private val onSwitchChanged: (TimeSlot, Boolean) -> Unit
) : ListAdapter<TimeSlot, TimeSlotAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemTimeSlotBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(
        private val binding: ItemTimeSlotBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(timeSlot: TimeSlot) {
            binding.tvTimeRange.text = timeSlot.getTimeDisplayString()
            binding.tvWeekDays.text = timeSlot.getEnabledDaysString()
            // An empty remark shows a fixed placeholder rather than a blank line.
            binding.tvRemark.text = timeSlot.remark.ifEmpty { "无备注" }

            // 避免监听器触发
            binding.switchEnabled.setOnCheckedChangeListener(null)
            binding.switchEnabled.isChecked = timeSlot.isEnabled
            // The lambda captures the slot from this bind, so a recycled row reports the item it
            // now shows, not an earlier one.
            binding.switchEnabled.setOnCheckedChangeListener { _, isChecked ->
                onSwitchChanged(timeSlot, isChecked)
            }

            // 根据启用状态设置透明度
            binding.root.alpha = if (timeSlot.isEnabled) 1.0f else 0.5f

            binding.root.setOnClickListener {
                onItemClick(timeSlot)
            }

            binding.root.setOnLongClickListener {
                onItemLongClick(timeSlot)
                // Returning true consumes the long press, so the plain click listener does not
                // fire as well.
                true
            }

            // The delete button calls the long-click callback too, so both gestures lead to the
            // same handling.
            binding.btnDelete.setOnClickListener {
                onItemLongClick(timeSlot)
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<TimeSlot>() {
        override fun areItemsTheSame(oldItem: TimeSlot, newItem: TimeSlot): Boolean {
            // A matching id marks the same row, so DiffUtil can move or update it rather than
            // remove it and insert it again.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: TimeSlot, newItem: TimeSlot): Boolean {
            // When equals reports a difference, DiffUtil rebinds the row through onBindViewHolder.
            return oldItem == newItem
        }
    }
}
