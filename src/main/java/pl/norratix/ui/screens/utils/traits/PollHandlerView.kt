/*
 * Callbacks a poll screen provides: render a poll, show an error, or go back.
 */
package pl.norratix.ui.screens.utils.traits

import pl.norratix.model.Poll

interface PollHandlerView {
    fun goBack()
    fun renderPoll(poll: Poll)
    fun showPollErrorMessage()
}
