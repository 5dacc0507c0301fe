/*
 * Shows the given number as the view's info; goBack resets the delegated numberConfirmed flag to
 * false and replaces this screen with AddNumberScreen.
 */
package pl.norratix.ui.screens

import android.content.Context
import com.wealthfront.magellan.Screen
import pl.norratix.delegates.AppDelegates
import pl.norratix.ui.screens.view.NoSendersView

class NoSendersScreen(private val number: String) : Screen<NoSendersView>() {

  private var wasNumberConfirmed: Boolean by AppDelegates.numberConfirmed()

  override fun createView(context: Context?): NoSendersView {
    return NoSendersView(context!!).apply {
      info = number
    }
  }

  fun goBack() {
    wasNumberConfirmed = false
    navigator.replace(AddNumberScreen())
  }
}
