/*
 * Adds an icon view to the window manager as an overlay window, placed at a stored position and
 * moved by a touch listener that rewrites its layout params. showFloatView and dismissFloatView
 * share mFloatView, so a second show is ignored while a view is up, and dismiss does nothing when
 * none is. The touch listener tells a tap from a drag by the system touch slop. A tap either sends
 * the app to the background or brings UIHome back, and a drag ends by saving the new place for the
 * next start.
 */
package ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView
import bll.getFloatWindowX
import bll.getFloatWindowY
import bll.getIsBackgroundWindow
import bll.setAsBackgroundSendBroadcast
import bll.setFloatWindowXY

/**
 * A small view over other apps: a tap sends the app to the background or brings it back, a drag
 * moves the view and keeps its place for the next start.
 */
class UIFloatViewManager(private val mActivity: Activity) {

    private val mWindowManager = mActivity.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var mFloatView: View? = null

    fun showFloatView() {
        // Keeps one manager from adding a second overlay on top of its first.
        if (mFloatView != null) return
        // Overlays must use TYPE_APPLICATION_OVERLAY from Android O on, while older versions take
        // TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                   else WindowManager.LayoutParams.TYPE_PHONE
        // FLAG_NOT_FOCUSABLE leaves key input with the windows below, so the overlay does not
        // block typing in other apps.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        // With TOP or START gravity, x and y are offsets from the top-left corner, which the drag
        // arithmetic and the stored position assume.
        params.gravity = Gravity.TOP or Gravity.START
        params.x = getFloatWindowX(mActivity, 50)
        params.y = getFloatWindowY(mActivity, 50)

        val floatView = ImageView(mActivity.applicationContext)
        floatView.setImageResource(mActivity.applicationInfo.icon)
        floatView.setOnTouchListener(FloatViewTouchListener(params))
        mWindowManager.addView(floatView, params)
        mFloatView = floatView
    }

    fun dismissFloatView() {
        mFloatView?.let { mWindowManager.removeView(it) }
        mFloatView = null
    }

    private fun onFloatViewTap() {
        if (getIsBackgroundWindow(mActivity)) {
            mActivity.startActivity(Intent(mActivity, UIHome::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        } else {
            setAsBackgroundSendBroadcast(mActivity)
        }
    }

    private inner class FloatViewTouchListener(private val params: WindowManager.LayoutParams) : View.OnTouchListener {
        /**
         * Movement up to touchSlop pixels on both axes still counts as a tap. Once either axis
         * passes it, isMoved stays true for the rest of the gesture.
         */
        private val touchSlop = ViewConfiguration.get(mActivity).scaledTouchSlop
        private var startX = 0
        private var startY = 0
        private var touchX = 0f
        private var touchY = 0f
        private var isMoved = false

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = params.x
                    startY = params.y
                    touchX = event.rawX
                    touchY = event.rawY
                    isMoved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Offsets are measured from the DOWN point in raw screen coordinates and added
                    // to the place saved at DOWN. A drag from (10,10) to (110,210), with the view
                    // at (50,50), puts it at (150,250).
                    val dx = (event.rawX - touchX).toInt()
                    val dy = (event.rawY - touchY).toInt()
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) isMoved = true
                    if (isMoved) {
                        params.x = startX + dx
                        params.y = startY + dy
                        mWindowManager.updateViewLayout(view, params)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isMoved) setFloatWindowXY(mActivity, params.x, params.y) else onFloatViewTap()
                }
            }
            // Consuming every event makes the view receive the MOVE and UP events that follow its
            // DOWN.
            return true
        }
    }
}
