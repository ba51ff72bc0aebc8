package com.syneno.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.syneno.R

/**
 * A settings row: its title (itemTitle), and a switch where the row is one (hasSwitch). The row
 * takes the clicks; the switch only shows the state.
 */
class SettingItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val switch: Switch?

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem)
        val title = TextView(context)
        title.text = a.getString(R.styleable.SettingItem_itemTitle)
        title.setTextColor(context.getColor(R.color.text_primary))
        title.textSize = 16f
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        switch = if (a.getBoolean(R.styleable.SettingItem_hasSwitch, false)) Switch(context) else null
        switch?.isClickable = false
        switch?.isFocusable = false
        switch?.let { addView(it) }
        a.recycle()
    }

    fun setCheck(checked: Boolean) {
        switch?.isChecked = checked
    }

    fun isChecked(): Boolean = switch?.isChecked == true
}
