/*
 * Settings screen for the secret vault, offering a passcode change, a hide-vault switch stored in
 * AppConfig and a guide image that opens the gallery. A non-null passcodeView means the
 * PasscodeController's view is shown in the container. Both the controller's onClose callback and
 * the back button clear that view, release the controller and empty the container.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.syneno.R
import com.syneno.app.AppConfig
import com.syneno.app.Base2Activity
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.view.SettingItem
import com.syneno.utils.PasscodeController

class SecretVaultSettingActivity : Base2Activity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private var backButton: ImageView? = null
	private var changePasscodeItem: SettingItem? = null
	private var hideVaultItem: SettingItem? = null
	private var guideImage: ImageView? = null
	private var passcodeContainer: LinearLayout? = null
	private var passcodeView: View? = null

	private var passcodeController: PasscodeController? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_secret_vault_setting)

		// Resetting passcodeView here lets the next change-passcode tap add a fresh view.
		passcodeController = PasscodeController(getHandler(), object : PasscodeController.Callback {
			override fun onClose() {
				super.onClose()
				passcodeView = null
				passcodeController?.release()
				passcodeContainer?.removeAllViews()
			}
		})

		initViews()
	}

	private fun initViews() {
		backButton = findViewById<ImageView>(R.id.setting_back)
		changePasscodeItem = findViewById<SettingItem>(R.id.setting_change_passcode)
		hideVaultItem = findViewById<SettingItem>(R.id.setting_switch_hide_secret_vault)
		passcodeContainer = findViewById<LinearLayout>(R.id.id_setting_secret_vault_pwd_container)
		guideImage = findViewById<ImageView>(R.id.setting_iv_guide)

		val filter: Int = resources.getColor(R.color.default_btn_color_filter)
		backButton?.setColorFilter(filter)

		backButton?.setOnClickListener(this)
		changePasscodeItem?.setOnClickListener(this)
		hideVaultItem?.setOnClickListener(this)
		hideVaultItem?.setCheck(AppConfig.isSecretVaultHidden())
		guideImage?.setOnClickListener(this)
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.setting_back -> {
				finish()
			}
			R.id.setting_change_passcode -> {
				// prepare runs on every tap, but a view is added only when none is shown, so
				// repeated taps do not stack views; the flow then starts at the current-passcode
				// step.
				passcodeController?.prepare()
				if (passcodeView == null) {
					passcodeView = passcodeController?.getView()
					passcodeContainer?.addView(passcodeView)
				}
				passcodeController?.setMode(PasscodeController.MODE_CHANGE)
				passcodeController?.setStep(PasscodeController.STEP_CURRENT)
			}
			R.id.setting_switch_hide_secret_vault -> {
				// Only while the guide flag is still set, the flag is cleared, and 300 ms later
				// the gallery opens and this screen finishes. The toggle below still happens at
				// once.
				if (AppConfig.isShowHideVaultGuide()) {
					AppConfig.setShowHideVaultGuide(false)
					getHandler().postDelayed({
						GalleryActivity.start(this, "main", true)
						finish()
					}, 300)
				}
				hideVaultItem?.let {
					// The check is flipped by hand on click, then the new state is stored.
					it.setCheck(!it.isChecked())
					AppConfig.setSecretVaultHidden(it.isChecked())
				}
				AppConfig.setHideVaultSettingUsed(true)
			}
			R.id.setting_iv_guide -> {
				GalleryActivity.start(this, "main", true)
				finish()
			}
		}
	}

	override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
	}

	override fun onBackPressed() {
		// Back first closes an open passcode panel and leaves the screen only when none is shown.
		if (passcodeView != null) {
			passcodeView = null
			passcodeContainer?.removeAllViews()
			passcodeController?.release()
		} else {
			super.onBackPressed()
		}
	}

	companion object {
		fun start(context: Context) {
			context.startActivity(Intent(context, SecretVaultSettingActivity::class.java))
		}
	}
}
