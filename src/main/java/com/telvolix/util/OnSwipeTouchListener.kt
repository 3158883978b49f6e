/*
 * Every touch event is passed to a GestureDetector. Its listener turns a fling, a single tap and a
 * long press into open hooks that subclasses override; by default each hook does nothing.
 */
package com.telvolix.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Tells a horizontal swipe, a tap and a long press (the start of a text selection) apart. The touch
 * is never consumed, so the view under it still scrolls and selects text.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, GestureListener())

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return false
    }

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    open fun onClick(e: MotionEvent) {}

    open fun onHighlight(e: MotionEvent) {}

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onClick(e)
            // This return value only goes to the detector; onTouch ignores it and always returns
            // false.
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            onHighlight(e)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Without the starting event there is no distance to measure, so the fling is not
            // treated as a swipe.
            if (e1 == null) return false
            val diffX = e2.x - e1.x
            val diffY = e2.y - e1.y
            // A swipe must be more horizontal than vertical, travel over 100 px and move faster
            // than 100 px/s. For example, dx=150, dy=40 at 300 px/s fires onSwipeRight, while
            // dx=-80 fires nothing.
            if (abs(diffX) > abs(diffY) && abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) onSwipeRight() else onSwipeLeft()
                return true
            }
            return false
        }
    }

    private companion object {
        const val SWIPE_THRESHOLD = 100
        const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
