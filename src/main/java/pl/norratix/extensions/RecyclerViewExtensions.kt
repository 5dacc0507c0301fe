/*
 * Gives ViewHolders shortcuts to their item view's context and resources, and sets a RecyclerView
 * to a vertical list that fills from the bottom without reversing item order.
 */
package pl.norratix.extensions

import android.content.Context
import android.content.res.Resources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

val RecyclerView.ViewHolder.ctx:Context get() = itemView.context
val RecyclerView.ViewHolder.res:Resources get() = itemView.context.resources

fun RecyclerView.setReversedOrderLayoutManager(){
    val manager = LinearLayoutManager(context)
    manager.stackFromEnd = true
    layoutManager = manager
}
