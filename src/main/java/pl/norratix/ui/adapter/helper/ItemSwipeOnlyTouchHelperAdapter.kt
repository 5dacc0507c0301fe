/*
 * Inherits the touch-helper contract with item moves always refused.
 */
package pl.norratix.ui.adapter.helper

interface ItemSwipeOnlyTouchHelperAdapter : ItemTouchHelperAdapter {
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean = false
}
