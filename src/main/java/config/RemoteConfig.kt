/*
 * getString reads from values; any missing key returns an empty string, and changes to values take
 * effect at once.
 */
package config

/** Remote config: the defaults that ship with the app (no remote fetch here); tests may change them. */
object RemoteConfig {
    val values = mutableMapOf(
        "wd_like_button" to "1",
        "set_success_page" to "1",
        "set_as_rate_dialog" to "0",
        "diy_upload_url" to "http://localhost:8089/upload"
    )

    fun getString(key: String): String = values[key] ?: ""
}
