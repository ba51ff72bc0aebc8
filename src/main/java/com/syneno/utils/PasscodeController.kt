package com.syneno.utils

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.absbase.App
import com.syneno.R
import com.syneno.app.AppConfig

/**
 * The passcode view and its steps. Mode 2 changes the passcode: step 0 asks for the current one
 * (passed over while none is set), then the new one is entered twice; it is kept in AppConfig and
 * the callback's onClose follows. A wrong current passcode or a confirmation that differs is
 * refused and asked for again.
 */
class PasscodeController(private val handler: Handler, private val callback: Callback) {
    interface Callback {
        fun onClose() {
        }
    }

    private var view: View? = null
    private var mode = 0
    private var step = STEP_CURRENT
    private var newPasscode: String? = null

    fun prepare() {
        if (view == null) {
            val v = LayoutInflater.from(App.getContext()).inflate(R.layout.layout_passcode, null)
            v.findViewById<View>(R.id.btn_passcode_ok).setOnClickListener {
                val input = v.findViewById<EditText>(R.id.et_passcode)
                onEntered(input.text.toString())
                input.setText("")
            }
            view = v
        }
    }

    fun getView(): View? = view

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setStep(step: Int) {
        this.step = if (step == STEP_CURRENT && AppConfig.getPasscode() == null) STEP_NEW else step
        showTip(TIPS[this.step])
    }

    fun release() {
        view = null
        newPasscode = null
    }

    private fun onEntered(passcode: String) {
        if (mode != MODE_CHANGE || passcode.length != LENGTH) {
            return
        }
        when (step) {
            STEP_CURRENT -> if (passcode == AppConfig.getPasscode()) setStep(STEP_NEW) else showTip(R.string.passcode_wrong)
            STEP_NEW -> {
                newPasscode = passcode
                setStep(STEP_CONFIRM)
            }
            STEP_CONFIRM -> if (passcode == newPasscode) {
                AppConfig.setPasscode(passcode)
                handler.post { callback.onClose() }
            } else {
                step = STEP_NEW
                showTip(R.string.passcode_mismatch)
            }
        }
    }

    private fun showTip(resId: Int) {
        view?.findViewById<TextView>(R.id.tv_passcode_tip)?.setText(resId)
    }

    companion object {
        const val MODE_CHANGE = 2
        const val STEP_CURRENT = 0
        const val STEP_NEW = 1
        const val STEP_CONFIRM = 2
        const val LENGTH = 4
        private val TIPS = intArrayOf(R.string.passcode_enter_current, R.string.passcode_enter_new, R.string.passcode_confirm_new)
    }
}
