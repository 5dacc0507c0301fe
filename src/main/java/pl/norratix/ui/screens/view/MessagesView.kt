/*
 * Shows a swipeable pager with one page per message id, opens it at a given position and reports
 * each page the user moves to back to its MessageCollectionScreen. The toolbar and pager are
 * looked up lazily, so the lookups run only after init has inflated the layout.
 */
package pl.norratix.ui.screens.view

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.wealthfront.magellan.BaseScreenView
import org.jetbrains.anko.find
import pl.norratix.infolock.R
import pl.norratix.ui.ToolbarManager
import pl.norratix.ui.adapter.MessagesContainer
import pl.norratix.ui.screens.MessageCollectionScreen

class MessagesView(ctx: Context, val ids: List<String>,
                   val initialPosition: Int) : BaseScreenView<MessageCollectionScreen>(ctx), ToolbarManager {
    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.toolbar) }
    private val pager: ViewPager by lazy { find<ViewPager>(R.id.pager) }

    init {
        View.inflate(ctx, R.layout.screen_messages, this)
    }

    fun initPager() {
        pager.adapter = MessagesContainer(ids)
        // Set after the adapter, so the position refers to pages that the adapter already
        // supplies.
        pager.currentItem = initialPosition
        // Added after the start page is set, so that first selection is not reported, and each
        // call to initPager adds one more listener.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                screen.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }
}
