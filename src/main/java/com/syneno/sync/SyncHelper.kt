package com.syneno.sync

import android.content.Context
import com.config.remote.manager.ConfigManager
import com.syneno.R
import java.io.File

/**
 * Start-up sync: loads the remote config from the file that the remote_config_file setting names
 * in the app's files folder, which tells the config's listeners.
 */
object SyncHelper {
    @JvmStatic
    fun start(context: Context) {
        val file = File(context.filesDir, context.getString(R.string.remote_config_file))
        if (file.isFile) {
            ConfigManager.getInstance().load(file)
        }
    }
}
