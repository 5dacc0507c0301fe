/*
 * Pages through message images, one full-size image view per URL, and reports taps with the tapped
 * page's index. instantiateItem inflates a page, loads its image, adds it to the container and
 * returns the view itself as the page key. isViewFromObject compares that key by identity, and
 * destroyItem removes it.
 */
package pl.norratix.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.facebook.drawee.view.SimpleDraweeView
import pl.norratix.extensions.url
import pl.norratix.infolock.R

class MessageGalleryAdapter(private val urls: List<String>, private val context: Context) : PagerAdapter() {
    /**
     * This stays null until click is called, so taps before that do nothing.
     */
    private var onClick: ((Int) -> Unit)? = null

    fun click(func: (Int) -> Unit) {
        onClick = func
    }

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_message_image, container, false) as SimpleDraweeView
        val image = urls[position]

        loadImage(view, image)

        // Each page's listener keeps the position it was created for.
        view.setOnClickListener { onClick?.invoke(position) }

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount() = urls.size

    private fun loadImage(view: SimpleDraweeView, url: String) {
        view.url(url)
    }
}
