/*
 * Builds its row without a layout resource: init sets up the LinearLayout once per holder, and
 * bind only changes the logo, text and styling, so a recycled holder can be rebound to any sender.
 */
package pl.norratix.ui.adapter.holder

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip
import pl.norratix.extensions.color
import pl.norratix.extensions.loadUrl
import pl.norratix.infolock.R
import pl.norratix.model.SenderBasicData

/**
 * A sender row built in code: the logo (or the placeholder) beside the name. The whole row is
 * clickable.
 */
class SenderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LinearLayout(parent.context)) {

    private val logo = ImageView(parent.context)
    private val name = TextView(parent.context)

    init {
        (itemView as LinearLayout).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // dip turns density-independent units into pixels for this display, so 16 becomes 32
            // px at 2x density.
            setPadding(dip(16), dip(12), dip(16), dip(12))
            isClickable = true
            addView(logo, LinearLayout.LayoutParams(dip(40), dip(40)))
            // Width 0 with weight 1 lets the name fill the space left after the 40dp logo and its
            // 16dp margin.
            addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = dip(16) })
        }
        name.textSize = 16f
    }

    fun bind(sender: SenderBasicData, selected: Boolean = false) {
        // An empty URL sets the placeholder directly; otherwise loadUrl is given the URL with the
        // same placeholder.
        if (sender.logoUrl.isEmpty()) logo.setImageResource(R.drawable.placeholder_logo)
        else logo.loadUrl(sender.logoUrl, R.drawable.placeholder_logo)
        name.text = sender.name
        // Both branches set style and colour, so a recycled row that was once selected doesn't
        // stay bold or coloured.
        name.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        name.setTextColor(if (selected) itemView.context.color(R.color.text_selected) else DEFAULT_TEXT_COLOR)
    }

    companion object {
        private const val DEFAULT_TEXT_COLOR = 0xDE000000.toInt()
    }
}
