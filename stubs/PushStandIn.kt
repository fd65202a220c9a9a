// Stand-in for the ServerChan push endpoint (an outside HTTP service): a JDK HttpServer on this
// machine that answers every POST /<sendkey>.send with {"code":0} and records the form it got.
// install() points the app at it through the system property dingdinghelper.serverchan.url.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class PushStandIn : AutoCloseable {
    /** One received push: the request path and its decoded form fields (title, desp). */
    data class Push(val path: String, val form: Map<String, String>)

    val pushes = CopyOnWriteArrayList<Push>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        // Every request is recorded and answered with code 0, whatever its method, path or key;
        // the real push service rejects a key it does not know.
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = body.split("&").filter { it.contains("=") }.associate {
                val (k, v) = it.split("=", limit = 2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
            pushes.add(Push(exchange.requestURI.path, form))
            val reply = """{"code":0,"message":"","data":{}}""".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    fun install() = apply { System.setProperty("dingdinghelper.serverchan.url", url) }

    override fun close() {
        System.clearProperty("dingdinghelper.serverchan.url")
        server.stop(0)
    }
}
