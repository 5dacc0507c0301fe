/*
 * Pages through messages by id, building a new message screen and its view for each page. The
 * screen and the view are linked to each other before the view is attached. The view also serves
 * as the page key, which is checked by identity.
 */
package pl.norratix.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import pl.norratix.ui.screens.MessageScreen
import pl.norratix.ui.screens.view.MessageView

class MessagesContainer(private val ids: List<String>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val ctx = container.context
        val id = ids[position]
        val screen = MessageScreen(id)
        val view = screen.createView(ctx)

        screen.view = view
        view.screen = screen


        container.addView(view)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)

    override fun getCount(): Int = ids.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

}
