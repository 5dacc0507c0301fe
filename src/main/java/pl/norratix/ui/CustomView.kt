/*
 * Contract requiring implementers to expose a Context as ctx.
 */
package pl.norratix.ui

import android.content.Context

interface CustomView {
    val ctx: Context
}
