/*
 * Shows the about page with a translated toolbar title and a back arrow, and opens the terms or
 * privacy page in a WebViewScreen when asked.
 */
package pl.norratix.ui.screens

import android.content.Context
import com.wealthfront.magellan.Screen
import org.jetbrains.anko.AnkoLogger
import pl.norratix.App
import pl.norratix.infolock.R
import pl.norratix.ui.screens.view.AboutView

class AboutScreen : Screen<AboutView>(), AnkoLogger {

    override fun createView(context: Context?): AboutView {
        // The context must not be null here, or the !! throws.
        val view = AboutView(context!!)
        view.toolbarTitle = context.getString(R.string.about)
        view.enableHomeAsUp { navigator.goBack() }
        return view
    }

    fun onTermsClick() {
        navigator.goTo(WebViewScreen(App.regulationsUrl))
    }

    fun onPrivacyClick() {
        navigator.goTo(WebViewScreen(App.privacyPolicyUrl))
    }
}
