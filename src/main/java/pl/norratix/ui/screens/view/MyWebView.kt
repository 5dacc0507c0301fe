/*
 * Shows a web page in a screen with a toolbar whose back button goes back through the navigator.
 * Links on its own site load inside the page, and any other host goes to an external app. When a
 * page finishes loading, its title becomes the toolbar title.
 */
package pl.norratix.ui.screens.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.find
import pl.norratix.infolock.R
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.screens.WebViewScreen

class MyWebView(ctx: Context) : BaseScreenView<WebViewScreen>(ctx), ToolbarManager {
    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.toolbar) }
    private val webview: WebView by lazy { find<WebView>(R.id.web_view) }

    init {
        View.inflate(ctx, R.layout.screen_web_view, this)
        enableHomeAsUp(R.drawable.back) { screen.navigator.goBack() }

        with(webview) {
            // Needed for pages whose content depends on scripts; without it they show only their
            // static markup.
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Links outside the own site are opened in an external browser
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    val host = Uri.parse(url).host
                    // Both the www and bare host count as the own site, and every other host
                    // leaves the WebView, for example a link to another domain.
                    if (host != "www.messenger.example" && host != "messenger.example") {
                        try {
                            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (noActivity: ActivityNotFoundException) {
                            // No app takes this link's scheme: the page stays as it is.
                        }
                        // Returning true tells the WebView this load is handled here, so it stays
                        // on the current page.
                        return true
                    }
                    // Returning false lets the WebView load the link itself.
                    return false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // If there is no view, the app name is used instead.
                    toolbarTitle = view?.title ?: ctx.getString(R.string.app_name)
                }
            }
        }
    }

    fun loadUrl(url: String) {
        webview.loadUrl(url)
    }
}
