/*
 * Posts a push as a URL-encoded form with title and desp, then turns the reply into a SendOutcome.
 * The result is a success only when the HTTP status is 200 and the JSON reply has code 0. Any
 * other status or code, and any thrown exception, becomes a failure carrying "HTTP status: reply"
 * or the exception's message.
 */
package app.clockin.helper

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sends template as the title and message as the text to ServerChan's send API for sendKey. The
 * API's base address is the system property dingdinghelper.serverchan.url (default: the public
 * service). Succeeds when the service answers with code 0.
 */
class ServerChanSendTask(private val message: String, private val sendKey: String, private val template: String) {
    operator fun invoke(): SendOutcome = try {
        val base = System.getProperty("dingdinghelper.serverchan.url", "https://sctapi.ftqq.com")
        val connection = URL("$base/$sendKey.send").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        val form = "title=" + URLEncoder.encode(template, "UTF-8") + "&desp=" + URLEncoder.encode(message, "UTF-8")
        connection.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
        val status = connection.responseCode
        // Statuses of 400 and up carry their body on the error stream, so that stream is read
        // instead of inputStream.
        val reply = (if (status < 400) connection.inputStream else connection.errorStream)
            ?.bufferedReader()?.use { it.readText() }.orEmpty()
        // A status 200 whose body is not JSON makes JSONObject throw, which the catch below turns
        // into a failure.
        if (status == 200 && JSONObject(reply).optInt("code", -1) == 0) SendOutcome(null, true)
        else SendOutcome("HTTP $status: $reply", false)
    } catch (e: Exception) {
        SendOutcome(e.message ?: e.toString(), false)
    }
}
