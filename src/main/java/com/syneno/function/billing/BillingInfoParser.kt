/*
 * Turns a JSON array of billing configuration into per-scene lists of purchase items. parse hands
 * the array to SceneBillingInfo.create, which builds an empty holder and runs parseScenes on it.
 * parseScenes lets the superclass reduce the array to one JSON object, reads a global switch, then
 * reads one array of item objects for each scene key under "sbis". Callers then look items up by
 * scene name with getItemsForScene.
 */
package com.syneno.function.billing

import com.cloud.config.json.parser.JsonConfigParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Json 解析器。
 */
class BillingInfoParser : JsonConfigParser() {

    /**
     * The declared return type is the base ConfigInfo, but the value is always a parsed
     * SceneBillingInfo.
     */
    override fun parse(jsonArray: JSONArray): JsonConfigParser.ConfigInfo {
        return parseSceneBillingInfo(jsonArray)
    }

    protected fun parseSceneBillingInfo(jsonArray: JSONArray): SceneBillingInfo {
        return SceneBillingInfo.create(jsonArray)
    }

    /**
     * 单条付费信息。
     */
    data class SingleBillingInfo(val id: String, val title: String?, val dest: String?,
                                 val subtitle: String?, val subdest: String?, val btnTitle: String?,
                                 var bannerImagePath: String?, var bannerVideoPath: String?,
                                 val isSwitchOn: Boolean, val weight: Int, val tag: String)

    class SceneBillingInfo : JsonConfigParser.ConfigInfo() {
        private var enabled = true
        /**
         * Maps each scene key to its items in JSON order. Lists are created lazily in parseScenes
         * and only grow, so parsing twice into the same instance appends a second copy of each
         * item.
         */
        private val scenes = HashMap<String, MutableList<SingleBillingInfo>>()

        /**
         * Returns null for a scene with no key under "sbis", and an empty list for a key whose
         * array was empty.
         */
        fun getItemsForScene(scene: String): List<SingleBillingInfo>? {
            return scenes[scene]
        }

        override fun parseScenes(jsonArray: JSONArray): JSONObject {
            val json = super.parseScenes(jsonArray)
            // Only a value of exactly 1 counts as on: a missing key defaults to 1, while 0 or 2
            // both give false.
            enabled = json.optInt("switch", 1) == 1

            val itemsJson = json.optJSONObject("sbis")
            if (itemsJson != null) {
                val keys = itemsJson.keys()
                if (keys != null) {
                    while (keys.hasNext()) {
                        val scene = keys.next()
                        val itemsInfoJsonArray = itemsJson.optJSONArray(scene)
                        var list: MutableList<SingleBillingInfo>? = scenes[scene]
                        if (list == null) {
                            list = mutableListOf()
                            scenes.put(scene, list)
                        }

                        val length = itemsInfoJsonArray.length()
                        var i = 0
                        while (i < length) {
                            val itemJson = itemsInfoJsonArray.optJSONObject(i)
                            // The per-item switch follows the same rule as the global one: missing
                            // means on, and any value other than 1 means off.
                            val switchOn = itemJson.optInt("switch", 1) == 1
                            // sku and tag use the one-argument optString, which never yields null,
                            // so they fit the non-null id and tag fields. The other text fields
                            // pass null as the fallback and stay null when absent.
                            val sku = itemJson.optString("sku")
                            val title = itemJson.optString("title", null)
                            val dest = itemJson.optString("dest", null)
                            val subtitle = itemJson.optString("subtitle", null)
                            val subdest = itemJson.optString("subdest", null)
                            val btnTitle = itemJson.optString("btntitle", null)
                            val bannerImagePath = itemJson.optString("bip", null)
                            val bannerVideoPath = itemJson.optString("bvp", null)
                            // A missing "abv" gives a weight of 1.
                            val weight = itemJson.optInt("abv", 1)
                            val tag = itemJson.optString("tag")
                            list.add(SingleBillingInfo(sku, title, dest,
                                    subtitle, subdest, btnTitle,
                                    bannerImagePath, bannerVideoPath, switchOn, weight, tag))
                            i++
                        }
                    }
                }
            }
            return json
        }

        companion object {
            fun create(jsonArray: JSONArray): SceneBillingInfo {
                val billingInfo = SceneBillingInfo()
                // parseScenes must run before the holder is returned, because a fresh instance has
                // no scenes and getItemsForScene would return null for every name.
                billingInfo.parseScenes(jsonArray)
                return billingInfo
            }
        }
    }

}
