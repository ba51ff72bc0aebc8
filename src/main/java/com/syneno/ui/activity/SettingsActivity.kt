/*
 * Shows the settings layout and, when its secret vault row is clicked, opens
 * SecretVaultSettingActivity; start is the way in from any context.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syneno.R
import com.syneno.app.Base2Activity

/**
 * The settings screen, with the way into the secret vault settings.
 */
class SettingsActivity : Base2Activity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The activity itself is the row's listener, so onClick tells clicks apart by view id.
        findViewById<View>(R.id.setting_secret_vault).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, so no branch runs.
        when (v?.id) {
            R.id.setting_secret_vault -> SecretVaultSettingActivity.start(this)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
