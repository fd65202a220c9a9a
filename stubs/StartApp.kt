// The start command (not a test, not a stand-in): starts the stand-ins, then the app under Robolectric
// as a launcher would (DingDingHelperApp, then MainActivity from the launcher intent), writes
// target/main-screen.png and prints what the screen shows.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zentalin.dingdinghelper.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        OfficeAppStandIn.install(app)
        PushStandIn().install().use { push -> MailStandIn().use { mail -> UpdateStandIn(versionName = "2.7.1").use { update ->
            println("== stand-ins: push ${push.url}, mail ${mail.host}:${mail.port}, update ${update.url}, office app ${OfficeAppStandIn.PACKAGE}")
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            // Unlike a device, where the main looper runs by itself, Robolectric's paused looper
            // only runs queued work when idled, so this gives the app about one second (50 rounds
            // of 20 ms) to settle; work posted after that is not on the screenshot.
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/main-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

            println("== ${app.applicationInfo.loadLabel(app.packageManager)}: ${launch.component!!.className}")
            print(activity.binding.root)
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { dialog ->
                println("== dialog")
                print(dialog.window!!.decorView)
            }
            println("== screenshot: ${png.absolutePath}")
        } } }
    }

    /** Prints the visible texts and switch states of a view tree, top to bottom. */
    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is CompoundButton -> println("[${if (view.isChecked) "on" else "off"}] ${view.text}")
            is Button -> if (view.text.isNotEmpty()) println("<${view.text}>")
            is TextView -> if (view.text.isNotEmpty()) println(view.text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
