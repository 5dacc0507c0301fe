/*
 * Shows the send button when text appears and hides it when text clears, remembering visibility so
 * the view is told only on a change.
 */
package pl.norratix.ui.component.chatinput

class ChatInputPresenter {
  var view: ChatInputView? = null
  private var isSendButtonVisible: Boolean = false

  infix fun onTextChange(charSequence: CharSequence?) {
    when {
      charSequence?.isEmpty() == true && isSendButtonVisible -> {
        view?.hideSendButton()
        isSendButtonVisible = false
      }
      // A null sequence counts as non-empty here, so null text shows the button.
      charSequence?.isEmpty() != true && !isSendButtonVisible -> {
        view?.showSendButton()
        isSendButtonVisible = true
      }
    }
  }
}
