/*
 * Gives a class that owns a Toolbar title and subtitle properties, a navigation icon wired to a
 * callback, and menu inflation with click handling. The getters return an empty string when the
 * toolbar has no title or subtitle.
 */
package pl.norratix.ui

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import pl.norratix.RxBus
import pl.norratix.extensions.drawable
import pl.norratix.infolock.R
import pl.norratix.rx.GoBackEvent

interface ToolbarManager {

	val toolbar: Toolbar

	var toolbarTitle: String
		get() = toolbar.title?.toString() ?: ""
		set(value) {
			toolbar.title = value
		}

	var toolbarSubtitle: String
		get() = toolbar.subtitle?.toString() ?: ""
		set(value) {
			toolbar.subtitle = value
		}

	fun enableHomeAsUp(icon: Int, up: () -> Unit = { RxBus.post(GoBackEvent) }) {
		toolbar.navigationIcon = toolbar.context.drawable(icon)
		toolbar.setNavigationOnClickListener { up() }
	}

	fun enableHomeAsUp(up: () -> Unit) {
		toolbar.navigationIcon = toolbar.context.drawable(R.drawable.arrow_back)
		toolbar.setNavigationOnClickListener { up() }
	}

	fun initToolbar(@MenuRes menuId: Int, func: (MenuItem) -> Unit) = with(toolbar) {
		inflateMenu(menuId)
		// Returning true marks every menu click as consumed.
		setOnMenuItemClickListener {
			func(it)
			true
		}
	}

	private fun createUpDrawable() = DrawerArrowDrawable(toolbar.context).apply { progress = 1f }

	val toolbarMenu: Menu
		get() = toolbar.menu

	/**
	 * The block runs with the found item's action view as its receiver, and that view is returned.
	 */
	fun withMenuActionView(itemId: Int, func: View.() -> Unit) =
			toolbarMenu.findItem(itemId).actionView.apply { func() }
}
