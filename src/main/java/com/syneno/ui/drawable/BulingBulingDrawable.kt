/*
 * Draws a bitmap with a highlight image sweeping diagonally across it, using SRC_ATOP to keep the
 * highlight to the bitmap's opaque pixels. A ValueAnimator moves the highlight's bounds and
 * invalidates each frame. When a run ends, a main-looper Handler message restarts it, and
 * visibility changes start or stop that cycle. A bounds change builds a new animator for the new
 * width.
 */
package com.syneno.ui.drawable

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.syneno.R

/**
 * If the given drawable is not a BitmapDrawable, a null bitmap goes to the superclass.
 */
class BulingBulingDrawable(res: Resources, drawable: Drawable) : BitmapDrawable(res, (drawable as? BitmapDrawable)?.bitmap) {

	/**
	 * Must be a BitmapDrawable, since draw casts it to read its bitmap.
	 */
	private val premiumDrawable: Drawable = res.getDrawable(R.drawable.icon_setting_premium_light)

	private var animator: ValueAnimator? = null
	private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

	private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
		startAnimation()
		return@Callback true
	})

	override fun setBounds(bounds: Rect?) {
		super.setBounds(bounds)
		premiumDrawable.setBounds(bounds)
	}

	override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
		super.setBounds(left, top, right, bottom)
		premiumDrawable.setBounds(left, top, right, bottom)
	}

	override fun onBoundsChange(bounds: Rect?) {
		super.onBoundsChange(bounds)
		animator = null
		startAnimation()
	}

	/**
	 * Hidden, for example when its view is detached, the sweep ends after its current run; shown
	 * again, it starts over.
	 */
	override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
		val changed = super.setVisible(visible, restart)
		if (visible) startAnimation() else handler.removeMessages(0)
		return changed
	}

	private fun startAnimation() {
		// An existing animator is reused, and it is restarted after a 1 s delay only if it is
		// idle.
		animator?.let {
			if (!it.isRunning) {
				it.startDelay = 1000
				it.start()
			}
			return
		}

		val premiumWidth = premiumDrawable.intrinsicWidth
		val premiumHeight = premiumDrawable.intrinsicHeight

		if (bounds != null) {
			// For example, bounds 100 wide and a 40×40 highlight give values 0 to 120, so the
			// highlight's top-left moves from (-20, -20) to (100, 100).
			animator = ValueAnimator.ofInt(0, bounds.width() + premiumWidth / 2)
		}

		animator?.let {
			it.duration = 1000
			it.addUpdateListener { u ->
				val value = u.animatedValue as Int
				val left = value - premiumWidth / 2
				val top = value - premiumHeight / 2
				premiumDrawable.setBounds(left, top, premiumWidth + left, premiumHeight + top)
				invalidateSelf()
			}
			it.addListener(object : Animator.AnimatorListener {
				override fun onAnimationRepeat(animation: Animator?) {
				}

				override fun onAnimationEnd(animation: Animator?) {
					// While visible, the message calls startAnimation again after 1 s, plus its 1 s
					// start delay, so the sweep repeats.
					if (isVisible) handler.sendEmptyMessageDelayed(0, 1000)
				}

				override fun onAnimationCancel(animation: Animator?) {
				}

				override fun onAnimationStart(animation: Animator?) {
				}
			})
			it.start()
		}
	}

	override fun draw(canvas: Canvas) {
		super.draw(canvas)
		canvas.save()
		val paint = getPaint()
		paint.xfermode = xfermode
		// Clipping hides the sweep outside the bounds. The xfermode is cleared afterwards so the
		// paint draws the base bitmap normally.
		canvas.clipRect(getBounds())
		canvas.drawBitmap((premiumDrawable as BitmapDrawable).bitmap, getBounds(), premiumDrawable.bounds, paint)
		paint.xfermode = null
		canvas.restore()
	}

	override fun setAlpha(alpha: Int) {
		super.setAlpha(alpha)
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		super.setColorFilter(colorFilter)
	}

	override fun getOpacity(): Int {
		return super.getOpacity()
	}
}
