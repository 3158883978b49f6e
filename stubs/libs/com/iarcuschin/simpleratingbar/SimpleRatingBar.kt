// Stand-in for the SimpleRatingBar view library, which no registry here serves: the members the app
// calls, written from its callers. A row of stars drawn as plain solid shapes that keeps its `rating`;
// a touch sets the rating (in steps of srb_stepSize) and, when the finger lifts, clicks the view, unless
// srb_indicator is set. Its XML attributes are declared in res/values/attrs.xml.
package com.iarcuschin.simpleratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.telvolix.R
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class SimpleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val stars: Int
    private val stepSize: Float
    private val indicator: Boolean
    private val starPath = Path()
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = EMPTY_COLOR }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = FILL_COLOR }

    var rating: Float = 0f
        set(value) {
            field = value.coerceIn(0f, stars.toFloat())
            invalidate()
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SimpleRatingBar)
        stars = a.getInt(R.styleable.SimpleRatingBar_srb_stars, 5).coerceAtLeast(1)
        stepSize = a.getFloat(R.styleable.SimpleRatingBar_srb_stepSize, 1f).coerceAtLeast(0.01f)
        indicator = a.getBoolean(R.styleable.SimpleRatingBar_srb_indicator, false)
        rating = a.getFloat(R.styleable.SimpleRatingBar_srb_rating, 0f)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (STAR_SIZE_DP * resources.displayMetrics.density).toInt()
        setMeasuredDimension(
            resolveSize(size * stars + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(size + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cell = cellWidth()
        val innerHeight = (height - paddingTop - paddingBottom).toFloat()
        val size = min(cell, innerHeight)
        val top = paddingTop + (innerHeight - size) / 2
        for (i in 0 until stars) {
            val left = paddingLeft + i * cell + (cell - size) / 2
            setStar(left, top, size)
            canvas.drawPath(starPath, emptyPaint)
            val fill = (rating - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(left, top, left + size * fill, top + size)
                canvas.drawPath(starPath, fillPaint)
                canvas.restore()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val cell = cellWidth()
        if (indicator || !isEnabled || cell <= 0f) return false
        rating = ceil((event.x - paddingLeft) / cell / stepSize) * stepSize
        if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
        return true
    }

    private fun cellWidth() = (width - paddingLeft - paddingRight) / stars.toFloat()

    // A five-pointed star filling the square at (left, top) with the given side.
    private fun setStar(left: Float, top: Float, size: Float) {
        val r = size / 2
        starPath.reset()
        for (p in 0 until 10) {
            val radius = if (p % 2 == 0) r else r * 0.4f
            val angle = Math.toRadians(-90.0 + p * 36.0)
            val x = left + r + radius * cos(angle).toFloat()
            val y = top + r + radius * sin(angle).toFloat()
            if (p == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    private companion object {
        const val STAR_SIZE_DP = 24
        const val FILL_COLOR = 0xFFFFB300.toInt()
        const val EMPTY_COLOR = 0xFFDDDDDD.toInt()
    }
}
