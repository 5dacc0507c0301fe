/*
 * A Magellan screen that creates a MyWebView and loads the URL it was built with each time the
 * screen is shown.
 */
package pl.norratix.ui.screens

import android.content.Context

import com.wealthfront.magellan.Screen

import pl.norratix.ui.screens.view.MyWebView

class WebViewScreen(private val url:String) : Screen<MyWebView>() {
    override fun createView(context: Context) =
            MyWebView(context)

    override fun onShow(context: Context) {
        super.onShow(context)
        view.loadUrl(url)
    }
}
