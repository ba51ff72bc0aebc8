/*
 * Stand-in for the remote-config JSON parser base (not served): a parser turns a config's JSON
 * array into a ConfigInfo.
 */
package com.cloud.config.json.parser

import org.json.JSONArray
import org.json.JSONObject

abstract class JsonConfigParser {
    abstract fun parse(jsonArray: JSONArray): ConfigInfo

    open class ConfigInfo {
        /**
         * The config's object: the first object of the array, or an empty one.
         */
        open fun parseScenes(jsonArray: JSONArray): JSONObject = jsonArray.optJSONObject(0) ?: JSONObject()
    }
}
