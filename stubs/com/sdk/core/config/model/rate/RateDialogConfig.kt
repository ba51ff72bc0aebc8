/*
 * Stand-in for the app SDK's rate dialog settings (not served): read from remote config 300, an
 * object such as {"enabled": 1, "social_prompt_count": 0}.
 */
package com.sdk.core.config.model.rate

import com.cloud.config.json.parser.JsonConfigParser
import org.json.JSONArray

class RateDialogConfig : JsonConfigParser.ConfigInfo() {
    var isEnabled = true
        private set
    var socialPromptCount = 0
        private set

    class Parser : JsonConfigParser() {
        override fun parse(jsonArray: JSONArray): ConfigInfo {
            val config = RateDialogConfig()
            val json = config.parseScenes(jsonArray)
            config.isEnabled = json.optInt("enabled", 1) == 1
            config.socialPromptCount = json.optInt("social_prompt_count", 0)
            return config
        }
    }

    companion object {
        const val CONFIG_ID = 300
    }
}
