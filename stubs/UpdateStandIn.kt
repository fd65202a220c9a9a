// Stand-in for the update-info server (an outside HTTP service): a JDK HttpServer on this machine
// that serves GET /update.json (JSON with UpdateInfo's fields) and the package file it names.
// The constructor points the app at it through the system property dingdinghelper.update.url.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class UpdateStandIn(
    val versionName: String = "2.8.0",
    val fileSize: Int = 2 * 1024 * 1024,
    val releaseNotes: String = "x".repeat(600)
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    val downloadUrl: String get() = "$url/dingdinghelper-$versionName.apk"

    init {
        server.createContext("/update.json") { exchange ->
            val notes = releaseNotes.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
            val json = """{"versionName":"$versionName","versionCode":${versionCode()},""" +
                """"releaseNotes":"$notes","downloadUrl":"$downloadUrl","fileSize":$fileSize}"""
            reply(exchange, json.toByteArray())
        }
        // The package file is fileSize zero bytes, so it has the size the JSON names but is not an
        // installable package.
        server.createContext("/dingdinghelper-$versionName.apk") { reply(it, ByteArray(fileSize)) }
        server.start()
        System.setProperty("dingdinghelper.update.url", "$url/update.json")
    }

    private fun versionCode() = versionName.filter(Char::isDigit).toInt()

    private fun reply(exchange: com.sun.net.httpserver.HttpExchange, body: ByteArray) {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() {
        server.stop(0)
        System.clearProperty("dingdinghelper.update.url")
    }
}
