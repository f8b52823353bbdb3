/*
 * Lives only in memory, so values are lost with the process; access is not synchronized, so
 * callers should stay on one thread.
 */
package cache

/**
 * The app's one handover store: a screen puts values here before it starts another screen, which
 * reads them when it opens. Values stay until replaced, unless read with get(key, remove = true).
 */
object AppCache {
    private val values = HashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        values[key] = value
    }

    fun get(key: String, remove: Boolean = false): Any? = if (remove) values.remove(key) else values[key]

    fun getValue(key: String): Any? = values[key]

    fun getObject(key: String): Any? = values[key]

    /**
     * A missing key or a value of another type gives the default; for example, a stored Int 5 read
     * by getString gives the default.
     */
    fun getString(key: String, default: String = ""): String = values[key] as? String ?: default

    fun getInt(key: String, default: Int = 0): Int = values[key] as? Int ?: default
}
