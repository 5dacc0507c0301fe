/*
 * Gives implementers default showing and hiding of their progressBar through the show and hide
 * extensions.
 */
package pl.norratix.ui

import android.view.View
import pl.norratix.extensions.hide
import pl.norratix.extensions.show

interface LoadingView {

    val progressBar: View

    fun onFinishLoading() {
        progressBar.hide()
    }

    fun showLoadingProgress() {
        progressBar.show()
    }
}
