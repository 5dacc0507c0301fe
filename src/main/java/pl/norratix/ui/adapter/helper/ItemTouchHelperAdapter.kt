package pl.norratix.ui.adapter.helper

interface ItemTouchHelperAdapter {

    companion object {
        /**
         * One delay shared by every implementer through the interface's companion.
         */
        val PENDING_REMOVAL_TIMEOUT: Long = 3500 // amount of time to wait before deletion
    }

    fun onItemDismiss(position: Int)
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun isPendingDismissal(position: Int): Boolean
}
