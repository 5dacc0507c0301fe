/*
 * Turns touches on clickable spans in a TextView into link actions, and passes all other touches
 * to arrow-key movement. onTouchEvent maps the touch to a character offset through getCharIndexAt.
 * On press it selects the first link span under that offset. On release it posts an OpenUrlEvent
 * if that span is a URLSpan. The companion object holds a shared instance and a shared line-bounds
 * Rect.
 */
package pl.norratix.utils

import android.graphics.Rect
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.method.ArrowKeyMovementMethod
import android.text.method.MovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.LeadingMarginSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

import org.jetbrains.anko.AnkoLogger

import pl.norratix.rx.OpenUrlEvent

class TermsLinkMovementMethod : ArrowKeyMovementMethod(), AnkoLogger {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val off = getCharIndexAt(widget, event)
            // -1 means the touch lies outside any text, so the event falls through to the
            // superclass.
            if (off != -1) {
                val links = buffer.getSpans(off, off, ClickableSpan::class.java)
                if (links.isNotEmpty()) {
                    when (action) {
                        MotionEvent.ACTION_DOWN -> Selection.setSelection(buffer,
                                buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]))
                        MotionEvent.ACTION_UP -> {
                            val span = links[0]
                            if (span is URLSpan) {
                                val url = span.url
                                OpenUrlEvent(url).post()
                            }
                        }
                    }
                    // Press and release on any ClickableSpan are consumed here. A span that is not
                    // a URLSpan gets selected but posts nothing.
                    return true
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }

    /**
     * Finds the character offset closest to the specified touch position.
     */
    private fun getCharIndexAt(widget: TextView, event: MotionEvent): Int {
        // Moves the touch from view coordinates into layout coordinates by removing padding and
        // adding scroll.
        var x = event.getX().toInt()
        var y = event.getY().toInt()
        x -= widget.totalPaddingLeft
        y -= widget.totalPaddingTop
        x += widget.scrollX
        y += widget.scrollY

        val layout = widget.layout
        val line = layout.getLineForVertical(y)

        // sLineBounds is shared by all instances, so access to it is serialized by locking on it.
        synchronized(sLineBounds) {
            layout.getLineBounds(line, sLineBounds)

            if (!sLineBounds.contains(x, y)) {
                return -1
            }
        }

        val widgetText = widget.text as Spanned
        val lineStart = layout.getLineStart(line)
        val lineEnd = layout.getLineEnd(line)
        val lineLength = lineEnd - lineStart
        if (lineLength == 0)
            return -1
        val lineText = widgetText.subSequence(lineStart, lineEnd) as Spanned
        // Leading margins push the text right, so x is reduced by their total to match the glyph
        // widths summed below.
        var margin = 0
        for (span in lineText.getSpans(0, lineLength, LeadingMarginSpan::class.java))
            margin += span.getLeadingMargin(true)
        x -= margin
        val widths = FloatArray(lineLength)
        widget.paint.getTextWidths(lineText, 0, lineLength, widths)
        val textSize = widget.textSize
        for (span in lineText.getSpans(0, lineLength, AbsoluteSizeSpan::class.java)) {
            val start = lineText.getSpanStart(span)
            val end = lineText.getSpanEnd(span)
            // Widths were measured at the widget's text size, so each one is scaled by the span
            // size over that size. For example, 28 / 14 doubles them.
            val ratio = span.size / textSize
            // start and end are offsets within lineText, as widths are.
            for (i in Math.max(0, start)..Math.min(lineLength, end) - 1)
                widths[i] *= ratio
        }
        var adv = 0f
        for (i in 0..lineLength - 1) {
            val prevAdv = adv
            adv += widths[i]
            if (adv >= x) {
                // Returns the nearer edge of character i. With prevAdv 10 and adv 20, x 12 gives i
                // and x 17 gives i + 1.
                return lineStart + if (x - prevAdv < adv - x) i else i + 1
            }
        }
        // Reached when x lies beyond the end of the line's last character.
        return -1
    }

    companion object {

        private var sInstance: TermsLinkMovementMethod? = null
        private val sLineBounds = Rect()

        val instance: MovementMethod
            get() {
                // Created on first access and reused afterwards.
                sInstance = sInstance ?: TermsLinkMovementMethod()

                return sInstance!!
            }
    }
}
