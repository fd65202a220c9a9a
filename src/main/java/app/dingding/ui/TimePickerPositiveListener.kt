/*
 * Reads the picker's hour and minute only when the positive button is clicked and passes them on,
 * so the handler alone decides what the time updates.
 */
package app.dingding.ui

import android.view.View
import com.google.android.material.timepicker.MaterialTimePicker

/** The time picker's positive button: hands the picked hour and minute to [handler]. [kind] 2 is the slot time. */
class TimePickerPositiveListener(
    private val kind: Int,
    private val handler: (Int, Int) -> Unit,
    private val picker: MaterialTimePicker
) : View.OnClickListener {
    override fun onClick(view: View) {
        handler(picker.hour, picker.minute)
    }
}
