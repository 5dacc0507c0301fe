/*
 * Builds a thin, full-width separator view filled with the divider color.
 */
package pl.norratix.ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import pl.norratix.extensions.color
import pl.norratix.infolock.R

fun View.createDivider(): View =
        View(context).apply {
            // The layout params are LinearLayout ones, so the divider is meant for a LinearLayout
            // parent, and its height is one dp.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(1))
            backgroundColor = context.color(R.color.divider)
        }
