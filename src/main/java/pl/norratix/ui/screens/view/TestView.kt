/*
 * Builds the test screen's view by inflating its layout into itself on construction.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View

import com.wealthfront.magellan.BaseScreenView

import pl.norratix.infolock.R
import pl.norratix.ui.screens.TestScreen

class TestView(ctx: Context) : BaseScreenView<TestScreen>(ctx){
    init {
        // Passing this as root attaches the inflated views to this view.
        View.inflate(ctx, R.layout.screen_test, this)
    }
}
