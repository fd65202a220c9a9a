/*
 * Tests PushSettingsActivity against a local HTTP push server and a local SMTP server: saving and
 * reloading the fields, the test-send button, and the refusal of an incomplete mail setup. Both
 * servers are fields, so JUnit's new instance per test gives each test its own, and stop closes
 * them and clears the app singletons afterwards. The screen's coroutines wait on network and
 * storage threads. settle therefore runs after open and after every click that starts background
 * work. fill and texts walk the six inputs in one fixed order: key, host, port, user, password and
 * recipient field.
 */
package com.zentalin.dingdinghelper.ui

import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.resetAppSingletons
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.MailStandIn
import stubs.PushStandIn

@RunWith(RobolectricTestRunner::class)
class PushSettingsActivityTest {
    /**
     * install points the app's push address at this server before any activity is built.
     */
    private val push = PushStandIn().install()
    private val mail = MailStandIn()

    @After
    fun stop() {
        push.close()
        mail.close()
        resetAppSingletons()
    }

    /**
     * Settling here lets the screen finish loading stored values before a test types into the
     * fields, so the load cannot overwrite them.
     */
    private fun open(): PushSettingsActivity = Robolectric.buildActivity(PushSettingsActivity::class.java).setup().get().also(::settle)

    /** Runs the main looper until the screen's coroutines (load, saves, sends) are done; they wait on other threads. */
    private fun settle(activity: PushSettingsActivity) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Unlike awaitMain, this runs only tasks already due and never advances the fake
            // clock.
            shadowOf(Looper.getMainLooper()).idle()
            // Coroutines launched in lifecycleScope remain children of its job until they
            // complete, so no children means every load, save and send has ended.
            if (activity.lifecycleScope.coroutineContext.job.children.none()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun PushSettingsActivity.fill(key: String, host: String, port: String, user: String, pass: String, from: String) =
        with(binding) {
            listOf(sendKeyInput, smtpHostInput, smtpPortInput, usernameInput, passwordInput, fromInput)
                .zip(listOf(key, host, port, user, pass, from)).forEach { (view, text) -> view.setText(text) }
        }

    private fun PushSettingsActivity.texts() = with(binding) {
        listOf(sendKeyInput, smtpHostInput, smtpPortInput, usernameInput, passwordInput, fromInput).map { it.text.toString() }
    }

    @Test
    fun savedFieldsAndSwitchesShowAfterReopening() {
        val first = open()
        first.binding.pushSwitch.isChecked = true
        first.binding.emailSwitch.isChecked = true
        first.fill("SCT1", mail.host, mail.port, mail.user, mail.password, "to@example.com")
        first.binding.saveButton.performClick()
        // The button is disabled as soon as the check mail starts, and is enabled again when it
        // ends.
        assertTrue(!first.binding.saveButton.isEnabled)
        // a complete setup is checked by a mail, then the save button comes back
        settle(first)
        assertTrue(first.binding.saveButton.isEnabled)
        assertEquals(first.getString(R.string.toast_smtp_saved), ShadowToast.getTextOfLatestToast())
        // The address typed into the sixth field is the one that receives the check mail.
        assertEquals("to@example.com", mail.messages.single().allRecipients.single().toString())

        // the save stores the fields, not the switches: they stored their state themselves
        val again = open()
        assertEquals(listOf("SCT1", mail.host, mail.port, mail.user, mail.password, "to@example.com"), again.texts())
        assertTrue(again.binding.pushSwitch.isChecked && again.binding.emailSwitch.isChecked)
    }

    @Test
    fun testSendNeedsAKeyThenPushesAndMailsAndPresetFillsQq() {
        val activity = open()
        // A key made only of spaces counts as empty, so the test send is refused before anything
        // goes out.
        activity.binding.sendKeyInput.setText("   ")
        activity.binding.testButton.performClick()
        assertEquals(activity.getString(R.string.toast_sendkey_empty), ShadowToast.getTextOfLatestToast())
        // Settling first makes sure no send was started in the background before checking that
        // nothing arrived.
        settle(activity)
        assertTrue(push.pushes.isEmpty() && mail.messages.isEmpty())

        activity.fill("SCTkey", mail.host, mail.port, mail.user, mail.password, "")
        activity.binding.testButton.performClick()
        assertTrue(!activity.binding.testButton.isEnabled)
        settle(activity)
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_push_test_ok)))
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_email_test_ok)))
        assertTrue(activity.binding.testButton.isEnabled)
        // The key becomes the request path, with .send appended.
        assertEquals("/SCTkey.send", push.pushes.single().path)
        // a blank recipient falls back to the username
        assertEquals(mail.user, mail.messages.single().allRecipients.single().toString())

        activity.binding.qqPresetButton.performClick()
        // Elements 1 and 2 are the host and port inputs.
        assertEquals(listOf("smtp.qq.com", "465"), activity.texts().subList(1, 3))
    }

    @Test
    fun incompleteMailSetupIsRefusedOnSave() {
        val activity = open()
        activity.fill("SCT1", "smtp.example.com", "465", "me@example.com", "", "")
        activity.binding.saveButton.performClick()
        assertEquals(activity.getString(R.string.toast_smtp_incomplete), ShadowToast.getTextOfLatestToast())
        // The refusal comes before any check starts, so the button is never disabled.
        assertTrue(activity.binding.saveButton.isEnabled)
    }
}
