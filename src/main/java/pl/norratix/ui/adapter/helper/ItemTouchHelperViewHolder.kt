/*
 * Declares two no-argument callbacks that a view holder must implement.
 */
package pl.norratix.ui.adapter.helper

interface ItemTouchHelperViewHolder {

    fun onItemSelected()
    fun onItemClear()
}
