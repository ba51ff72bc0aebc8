package com.syneno.function.billing

import com.cloud.config.json.parser.JsonConfigParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parser of billing config 10, one Item for each object of its array. Absent keys leave weight
 * 1, maxDisplays and mode -1 (keep the current value), isEnabled on, limit 100 and targetType 3.
 */
class BillingConfig : JsonConfigParser() {
    override fun parse(jsonArray: JSONArray): ConfigInfo = Item(ConfigInfo().parseScenes(jsonArray))

    class SkuConfig(val targetSku: String, val title: String, val description: String)

    class Item(json: JSONObject) : ConfigInfo() {
        val weight = json.optInt("weight", 1)
        val id: String = json.optString("id")
        val image: String = json.optString("image")
        val videoUrl: String = json.optString("video_url")
        val tag: String = json.optString("tag")
        val maxDisplays = json.optInt("max_displays", -1)
        val isEnabled = json.optInt("enabled", 1) == 1
        val mode = json.optInt("mode", -1)
        val limit = json.optInt("limit", 100)
        val targetType = json.optInt("target_type", 3)
        val skuConfigs = HashMap<String, SkuConfig>()

        init {
            val configs = json.optJSONObject("sku_configs")
            configs?.keys()?.forEach { sku ->
                configs.optJSONObject(sku)?.let {
                    skuConfigs[sku] = SkuConfig(it.optString("target_sku"), it.optString("title"), it.optString("description"))
                }
            }
        }
    }
}
