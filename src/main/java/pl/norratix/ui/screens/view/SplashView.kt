/*
 * Inflates the splash layout into this view as soon as the view is constructed.
 */
package pl.norratix.ui.screens.view

import android.content.Context

import com.wealthfront.magellan.BaseScreenView

import org.jetbrains.anko.AnkoLogger

import pl.norratix.infolock.R
import pl.norratix.ui.screens.SplashScreen

class SplashView(ctx:Context) : BaseScreenView<SplashScreen>(ctx), AnkoLogger {
    init {
        // Passing this as root attaches the inflated views here.
        inflate(context, R.layout.screen_splash, this)
    }
}
