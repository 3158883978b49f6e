// Stand-in for the IndicatorSeekBar view library, which no registry here serves: the members the app
// calls, written from its callers. A seek bar drawn as plain solid shapes (track, progress, thumb) that
// keeps an Int progress between isb_min and isb_max; while a finger drags it, the progress shows above
// the thumb in the indicator text format, and the OnSeekChangeListener hears the start and stop of the
// touch and each change (SeekParams). Its XML attributes are declared in res/values/attrs.xml.
package com.warkiz.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.telvolix.R
import kotlin.math.roundToInt

class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val min: Int
    private val max: Int
    private var value: Int
    private var indicatorFormat = PROGRESS
    private var listener: OnSeekChangeListener? = null
    private var tracking = false
    private val density = resources.displayMetrics.density
    private val thumbRadius = 8 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = TRACK_COLOR; strokeWidth = 2 * density }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = PROGRESS_COLOR; strokeWidth = 2 * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = PROGRESS_COLOR
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    val progress: Int
        get() = value

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar)
        min = a.getInt(R.styleable.IndicatorSeekBar_isb_min, 0)
        max = a.getInt(R.styleable.IndicatorSeekBar_isb_max, 100).coerceAtLeast(min + 1)
        value = a.getInt(R.styleable.IndicatorSeekBar_isb_progress, min).coerceIn(min, max)
        a.recycle()
    }

    fun setProgress(progress: Int) {
        update(progress, false)
    }

    // `${PROGRESS}` in the format stands for the progress.
    fun setIndicatorTextFormat(format: String) {
        indicatorFormat = format
        invalidate()
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        this.listener = listener
    }

    private fun update(progress: Int, fromUser: Boolean) {
        val newValue = progress.coerceIn(min, max)
        if (newValue == value) return
        value = newValue
        invalidate()
        listener?.onSeeking(SeekParams(this, value, fromUser))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                tracking = true
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                update(progressAt(event.x), true)
            }
            MotionEvent.ACTION_MOVE -> update(progressAt(event.x), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.actionMasked == MotionEvent.ACTION_UP) update(progressAt(event.x), true)
                tracking = false
                invalidate()
                listener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = textPaint.fontSpacing + 2 * thumbRadius + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize((200 * density).toInt(), widthMeasureSpec),
            resolveSize(height.toInt() + 1, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val start = paddingLeft + thumbRadius
        val end = width - paddingRight - thumbRadius
        val y = height - paddingBottom - thumbRadius
        val thumbX = start + (end - start) * (value - min) / (max - min)
        canvas.drawLine(start, y, end, y, trackPaint)
        canvas.drawLine(start, y, thumbX, y, progressPaint)
        canvas.drawCircle(thumbX, y, thumbRadius, progressPaint)
        if (tracking) {
            val text = indicatorFormat.replace(PROGRESS, value.toString())
            canvas.drawText(text, thumbX, y - thumbRadius - textPaint.descent(), textPaint)
        }
    }

    private fun progressAt(x: Float): Int {
        val start = paddingLeft + thumbRadius
        val length = width - paddingRight - thumbRadius - start
        if (length <= 0f) return value
        return (min + (x - start) / length * (max - min)).roundToInt()
    }

    private companion object {
        const val PROGRESS = "\${PROGRESS}"
        const val TRACK_COLOR = 0xFFDDDDDD.toInt()
        const val PROGRESS_COLOR = 0xFF1E88E5.toInt()
    }
}

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams)

    fun onStartTrackingTouch(seekBar: IndicatorSeekBar)

    fun onStopTrackingTouch(seekBar: IndicatorSeekBar)
}

// One change of an IndicatorSeekBar's progress, by a touch (fromUser) or by setProgress.
class SeekParams(val seekBar: IndicatorSeekBar, val progress: Int, val fromUser: Boolean)
