package com.android.absbase.ui

import android.app.Activity

/**
 * Base of the app's screens.
 */
open class BaseActivity : Activity()
