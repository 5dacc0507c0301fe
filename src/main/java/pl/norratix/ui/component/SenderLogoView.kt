/*
 * Draws a filled circle behind up to the first three characters of name, in white text. The circle
 * color comes from a fixed ten-entry palette, picked by the name's character codes. Setting name
 * recolors the paint and redraws the view. onSizeChanged keeps the text size at a quarter of the
 * width and keeps the centering bounds matched to the view size. While name is still the
 * placeholder, nothing is drawn over the image.
 */
package pl.norratix.ui.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.ImageView

import kotlin.properties.Delegates

import org.jetbrains.anko.AnkoLogger

class SenderLogoView : ImageView, AnkoLogger {

    private val EMPTY_NAME: String = "-"

    internal val paint = Paint()
    private val textPaint = TextPaint()
    /**
     * Width and height are still zero when this runs, so onSizeChanged replaces it with the real
     * size before any text is centered.
     */
    private var bounds: RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        paint.color = getColor()
        paint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER
    }

    var name by Delegates.observable(EMPTY_NAME) { _, _, _ ->
        paint.color = getColor()
        invalidate()
    }

    // The color is chosen by the sum of the name's character codes
    internal fun getColor(): Int = colors[name.toCharArray().map { it.toInt() }.sum() % 10]

    private val hasName get() = !(name contentEquals EMPTY_NAME)

    private val fontSize get() = width.toFloat() / 4

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if(hasName && canvas != null) {
            val text = if (name.length > 2) name.substring(0..2) else name
            // Half the text height minus the descent shifts the baseline so the glyphs sit
            // vertically centered on the bounds' center.
            val baselineOffset = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent()

            canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (width / 2).toFloat(), paint)
            canvas.drawText(text, bounds.centerX(), bounds.centerY() + baselineOffset, textPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The text size is recomputed only when the width really changes and is positive, so a
        // zero width never sets a zero font size.
        if (w > 0 && w != oldw) {
            setSize()
        }

        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    private fun setSize() {
        val size = fontSize

        if (size > 0) {
            textPaint.textSize = size
        }
    }

    companion object {
        val colors = Array(10, { i ->
            when (i) {
                1 -> Color.parseColor("#D32F2F")
                2 -> Color.parseColor("#D32F2F")
                3 -> Color.parseColor("#009688")
                4 -> Color.parseColor("#CDDC39")
                5 -> Color.parseColor("#303F9F")
                6 -> Color.parseColor("#E64A19")
                7 -> Color.parseColor("#E040FB")
                8 -> Color.parseColor("#455A64")
                9 -> Color.parseColor("#FF4081")
                else -> Color.parseColor("#616161")
            }
        })
    }
}
