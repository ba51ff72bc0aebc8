/*
 * Stand-in for the remote-config client (not served; no remote host is used). Its config comes
 * from a local JSON file that the app names: an object whose keys are config ids, each holding a
 * JSON array, plus "strings" for RemoteStrings. Loading it tells each id's listeners and keeps a
 * copy in the app's files folder, which a new instance serves from its creation, as a client
 * serves what it last fetched.
 */
package com.config.remote.manager

import com.android.absbase.App
import com.cloud.config.json.parser.JsonConfigParser
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ConfigManager private constructor() {
    interface ConfigListener {
        fun refreshProducts()
    }

    @Volatile
    private var configs = lastLoaded()?.takeIf { it.isFile }?.let { JSONObject(it.readText()) } ?: JSONObject()
    private val listeners = HashMap<Int, CopyOnWriteArrayList<ConfigListener>>()

    fun addListener(id: Int, listener: ConfigListener) {
        synchronized(listeners) { listeners.getOrPut(id) { CopyOnWriteArrayList() }.add(listener) }
    }

    fun getConfig(id: Int, parser: Class<out JsonConfigParser>): JsonConfigParser.ConfigInfo? {
        val array = configs.optJSONArray(id.toString()) ?: return null
        return parser.getDeclaredConstructor().newInstance().parse(array)
    }

    /**
     * One ConfigInfo for each element of the config's array.
     */
    fun getConfigList(id: Int, parser: Class<out JsonConfigParser>): List<JsonConfigParser.ConfigInfo>? {
        val array = configs.optJSONArray(id.toString()) ?: return null
        val p = parser.getDeclaredConstructor().newInstance()
        return (0 until array.length()).map { p.parse(JSONArray().put(array.get(it))) }
    }

    internal fun getStrings(): JSONObject? = configs.optJSONObject("strings")

    private fun lastLoaded(): File? = App.getContext()?.let { File(it.filesDir, "remote_config_last.json") }

    fun load(file: File) {
        val text = file.readText()
        configs = JSONObject(text)
        lastLoaded()?.writeText(text)
        val ids = configs.keys().asSequence().mapNotNull { it.toIntOrNull() }.toList()
        for (id in ids) {
            val idListeners = synchronized(listeners) { listeners[id]?.toList() } ?: continue
            idListeners.forEach { it.refreshProducts() }
        }
    }

    companion object {
        // A var, so that a test can put a new instance in its place, as a new process has.
        private var instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance
    }
}
