package com.android.absbase.ui

import android.app.Fragment

/**
 * Base of the app's fragments.
 */
open class BaseFragment : Fragment()
