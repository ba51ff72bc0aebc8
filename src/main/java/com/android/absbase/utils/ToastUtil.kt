/*
 * Shows short toasts on the main thread: mode 1 with no delay runs the toast at once when already
 * on the main thread and otherwise posts it there. showMessage uses App.context.
 */
package com.android.absbase.utils

import android.content.Context
import android.widget.Toast
import com.android.absbase.App

object ToastUtil {
    fun showToast(context: Context, text: String) {
        DispatchRunnable.post(ToastRunnable(context, text), 0, 1)
    }

    fun showMessage(text: String) {
        ToastUtil.showToast(App.context, text)
    }

    private class ToastRunnable(val context: Context, val text: String) : Runnable {
        override fun run() {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }
}
