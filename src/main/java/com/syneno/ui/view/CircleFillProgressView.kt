package com.syneno.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The progress circle of an entry's download.
 */
class CircleFillProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs)
