/*
 * Base screen type whose views must be both a ViewGroup and a ScreenView.
 */
package pl.norratix.ui.screens

import android.view.ViewGroup
import com.wealthfront.magellan.ScreenView
import com.wealthfront.magellan.rx.RxScreen

abstract class InfoLockScreen<V> : RxScreen<V>() where V: ViewGroup, V: ScreenView<*>
