/*
 * Routes a dialog click by kind: kind 0 treats the target as a LogActivity and clears its logs in
 * the view model's scope, and any other kind runs the target as an AppSetupFunction.
 */
package app.dingding.tasks

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import app.trigger.viewmodel.ClearLogsCoroutine
import com.zentalin.dingdinghelper.ui.LogActivity
import kotlinx.coroutines.launch

class DialogClickHandler(
    private val kind: Int,
    private val target: Any
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val viewModel = (target as LogActivity).viewModel
                viewModel.viewModelScope.launch { ClearLogsCoroutine(viewModel)() }
            }
            else -> {
                (target as AppSetupFunction).invoke()
            }
        }
    }
}
