/*
 * Speaks SMTP by hand over a single socket. It reads the greeting, then sends EHLO, AUTH LOGIN,
 * the base64 username and password, MAIL FROM, RCPT TO, DATA, the message and QUIT, in that fixed
 * order, each through SmtpClient.sendCommand. use closes the socket on every path. Any exception,
 * including a port that is not a number, becomes a SendResult with success false and the
 * exception's message.
 */
package app.clockin.helper

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.Socket
import java.util.Base64
import javax.net.ssl.SSLSocketFactory

/**
 * Sends one HTML mail through the SMTP server at host:port (port 465 is implicit TLS), logging in
 * with AUTH LOGIN as user. Any refused command or connection error comes back as a failed result
 * carrying its message.
 */
class SmtpSendTask(
    private val user: String,
    private val password: String,
    private val recipient: String,
    private val port: String,
    private val host: String,
    private val subject: String,
    private val body: String
) {
    operator fun invoke(): SendResult = try {
        // A port such as " 587 " is trimmed and parsed to 587, while "abc" throws
        // NumberFormatException and fails the send.
        val portNumber = port.trim().toInt()
        // Only 465 opens a TLS socket. Any other port, such as 25 or 587, talks plain text, since
        // no STARTTLS is sent.
        val socket = if (portNumber == 465) SSLSocketFactory.getDefault().createSocket(host, portNumber) else Socket(host, portNumber)
        socket.use {
            val reader = BufferedReader(InputStreamReader(it.getInputStream(), Charsets.UTF_8))
            val writer = BufferedWriter(OutputStreamWriter(it.getOutputStream(), Charsets.UTF_8))
            val greeting = SmtpClient.readResponse(reader)
            // A reply that does not start with 2, the success class, stops the send before any
            // command goes out.
            if (!greeting.startsWith("2")) throw Exception("连接失败: $greeting")
            SmtpClient.sendCommand(writer, reader, "EHLO localhost")
            SmtpClient.sendCommand(writer, reader, "AUTH LOGIN")
            // After AUTH LOGIN, the username and then the password each go as their own base64
            // line.
            SmtpClient.sendCommand(writer, reader, base64(user))
            SmtpClient.sendCommand(writer, reader, base64(password))
            SmtpClient.sendCommand(writer, reader, "MAIL FROM:<$user>")
            SmtpClient.sendCommand(writer, reader, "RCPT TO:<$recipient>")
            SmtpClient.sendCommand(writer, reader, "DATA")
            // The body goes base64-encoded in lines of 76, so no line starts with the final ".".
            val message = "From: <$user>\r\nTo: <$recipient>\r\nSubject: =?UTF-8?B?${base64(subject)}?=\r\n" +
                "MIME-Version: 1.0\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n" +
                Base64.getMimeEncoder().encodeToString(body.toByteArray(Charsets.UTF_8)) + "\r\n."
            // Headers, the blank line, the MIME base64 body and the lone "." line are sent as one
            // command, which ends DATA.
            SmtpClient.sendCommand(writer, reader, message)
            SmtpClient.sendCommand(writer, reader, "QUIT")
        }
        SendResult(null, true)
    } catch (e: Exception) {
        SendResult(e.message ?: e.toString(), false)
    }

    /**
     * Plain base64 without line breaks, used for the login lines and the encoded-word subject.
     */
    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))
}
