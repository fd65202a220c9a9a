// Stand-in for the user's mail server (an outside SMTP service): GreenMail's real SMTP server on a
// free port of this machine, with one account (user/password) that AUTH LOGIN accepts.
package stubs

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest

class MailStandIn(val user: String = "me@example.com", val password: String = "secret") : AutoCloseable {
    val greenMail = GreenMail(ServerSetupTest.SMTP.dynamicPort()).apply {
        setUser(user, user, password)
        start()
    }
    val host: String get() = greenMail.smtp.bindTo
    val port: String get() = greenMail.smtp.port.toString()
    val messages get() = greenMail.receivedMessages

    override fun close() = greenMail.stop()
}
