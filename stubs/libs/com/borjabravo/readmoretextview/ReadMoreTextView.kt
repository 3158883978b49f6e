// Stand-in for the ReadMoreTextView view library, which no registry here serves: written from the app's
// callers, which set its `text` and text colour. A TextView that shows a text longer than rmt_trimLength
// cut to that length and followed by the clickable rmt_collapsedText label; clicking the label shows the
// whole text followed by rmt_expandedText, which collapses it again. Each new text starts collapsed. Its
// XML attributes are declared in res/values/attrs.xml.
package com.borjabravo.readmoretextview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.telvolix.R

class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var fullText: CharSequence = ""
    private var expanded = false
    private var trimLength = 0
    private var collapsedLabel: String? = null
    private var expandedLabel: String? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView)
        trimLength = a.getInt(R.styleable.ReadMoreTextView_rmt_trimLength, 240)
        collapsedLabel = a.getString(R.styleable.ReadMoreTextView_rmt_collapsedText) ?: "Read more"
        expandedLabel = a.getString(R.styleable.ReadMoreTextView_rmt_expandedText) ?: "Read less"
        a.recycle()
        movementMethod = LinkMovementMethod.getInstance()
        // TextView's constructor set the XML text before the labels were read: trim it now.
        text = text
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        fullText = text ?: ""
        expanded = false
        if (collapsedLabel == null) super.setText(text, type) else show()
    }

    private fun show() {
        val label = if (expanded) expandedLabel else collapsedLabel
        if (trimLength <= 0 || fullText.length <= trimLength || label == null) {
            super.setText(fullText, BufferType.NORMAL)
            return
        }
        val shown = SpannableStringBuilder(if (expanded) fullText else fullText.subSequence(0, trimLength))
        if (!expanded) shown.append("...")
        shown.append(' ').append(label, object : ClickableSpan() {
            override fun onClick(widget: View) {
                expanded = !expanded
                show()
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setText(shown, BufferType.SPANNABLE)
    }
}
