package com.syneno.app

import android.os.Handler
import android.os.Looper
import com.android.absbase.ui.BaseActivity

/**
 * Base of the app's own screens, with a handler on the main thread.
 */
open class Base2Activity : BaseActivity() {
    private val handler = Handler(Looper.getMainLooper())

    fun getHandler(): Handler = handler
}
