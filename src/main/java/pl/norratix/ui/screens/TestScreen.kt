/*
 * A Magellan screen that does nothing but create a TestView as its view.
 */
package pl.norratix.ui.screens

import android.content.Context

import com.wealthfront.magellan.Screen

import pl.norratix.ui.screens.view.TestView

class TestScreen : Screen<TestView>() {
    override fun createView(context: Context) =
            TestView(context)

}
