// Stand-in for the DIY upload server (no server can be had here): a small local HTTP server that
// takes POST /upload (the image as the body, title and designer as query parameters), keeps each
// upload in its folder (<n>.png and <n>.txt) and in [uploads], and answers 503 while [refuse] is set.
package uploadserver

import com.sun.net.httpserver.HttpServer
import config.RemoteConfig
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

class UploadServer private constructor(private val folder: File, port: Int) {
    class Upload(val fields: Map<String, String>, val image: ByteArray)

    val uploads = mutableListOf<Upload>()
    var refuse = false
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val port: Int get() = server.address.port

    init {
        folder.mkdirs()
        server.createContext("/upload") { exchange ->
            val fields = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val image = exchange.requestBody.readBytes()
            val status = if (refuse || exchange.requestMethod != "POST") 503 else 200
            if (status == 200) synchronized(uploads) {
                uploads.add(Upload(fields, image))
                File(folder, "${uploads.size}.png").writeBytes(image)
                File(folder, "${uploads.size}.txt").writeText(fields.entries.joinToString("\n") { "${it.key}=${it.value}" })
            }
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)

    companion object {
        /** Starts on [port], by default the one of the "diy_upload_url" setting (0 picks a free one). */
        fun start(folder: File, port: Int = URI(RemoteConfig.getString("diy_upload_url")).port) = UploadServer(folder, port)
    }
}
