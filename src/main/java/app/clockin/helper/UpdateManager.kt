/*
 * Checks for a newer release. checkForUpdate reads this build's version name, and fetchUpdate asks
 * the update server for the latest release on the IO dispatcher and builds an UpdateInfo from its
 * JSON. The result is kept only when UpdateInfo.isNewer says so, and every failure ends as null.
 */
package app.clockin.helper

import android.app.DownloadManager
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads the latest release's information (JSON with UpdateInfo's fields) from the update server,
 * whose address is the system property dingdinghelper.update.url. No public address is known, so
 * without that setting every check finds no update.
 */
class UpdateManager(val context: Context) {

    val downloadManager: DownloadManager = context.getSystemService(DownloadManager::class.java)

    /** The latest release when it is newer than this build, else null (also on any error). */
    suspend fun checkForUpdate(): UpdateInfo? = try {
        val current = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // takeIf turns a release that is not newer into null as well, so null means either no
        // update or a failed check.
        fetchUpdate(current).takeIf { it.isNewer() }
    } catch (e: Exception) {
        null
    }

    /** Asks the server for the latest release on behalf of the build [versionName]. */
    suspend fun fetchUpdate(versionName: String): UpdateInfo = withContext(Dispatchers.IO) {
        // This throws when the property is unset, and checkForUpdate catches it and returns null.
        val base = System.getProperty("dingdinghelper.update.url") ?: throw IllegalStateException("no update server set")
        val connection = URL("$base?version=$versionName").openConnection() as HttpURLConnection
        // Ten-second connect and read limits keep an unresponsive server from stalling the check.
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        try {
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            // A missing or wrongly typed field makes the JSON getters throw, so no partial
            // UpdateInfo is built.
            UpdateInfo(json.getString("versionName"), json.getInt("versionCode"), json.getString("releaseNotes"),
                json.getString("downloadUrl"), json.getLong("fileSize"))
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            connection.disconnect()
        }
    }
}
