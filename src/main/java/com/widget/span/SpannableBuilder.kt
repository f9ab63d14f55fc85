package com.widget.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Builds a TextView's text piece by piece; setColor and setClickSpan style the last piece. */
class SpannableBuilder private constructor(private val textView: TextView) {

    private val text = SpannableStringBuilder()
    private var start = 0

    fun append(piece: CharSequence): SpannableBuilder {
        start = text.length
        text.append(piece)
        return this
    }

    fun setColor(color: Int): SpannableBuilder {
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): SpannableBuilder {
        text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build() {
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        @JvmStatic
        fun of(textView: TextView) = SpannableBuilder(textView)
    }
}
