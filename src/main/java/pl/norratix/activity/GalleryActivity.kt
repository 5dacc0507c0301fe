/*
 * Full-screen pager over image URI strings passed in the launching Intent. start packs the list
 * and the initial index into extras. onCreate builds the adapter from them and opens at the
 * position saved by onSaveInstanceState after recreation, otherwise at the requested index.
 */
package pl.norratix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import pl.norratix.infolock.R
import pl.norratix.ui.adapter.MessageGalleryAdapter

class GalleryActivity : AppCompatActivity() {

    val viewPager: ViewPager by lazy {
        findViewById<ViewPager>(R.id.gallery_container)
    }

    /**
     * A missing extra yields an empty list, so the adapter is given no items.
     */
    val uris: List<String> get() = intent.getStringArrayListExtra(EXTRA_URIS) ?: listOf()

    val selected: Int
        get() = intent.getIntExtra(EXTRA_SELECTED_IMG, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        viewPager.adapter = MessageGalleryAdapter(uris, this)
        viewPager.currentItem = savedInstanceState?.getInt(EXTRA_POSITION) ?: selected
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putInt(EXTRA_POSITION, viewPager.currentItem)
        super.onSaveInstanceState(savedInstanceState)
    }

    companion object {

        fun start(context: Context, uris: java.util.ArrayList<String>, position: Int) {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putStringArrayListExtra(GalleryActivity.EXTRA_URIS, uris)
            intent.putExtra(GalleryActivity.EXTRA_SELECTED_IMG, position)
            context.startActivity(intent)
        }

        private val EXTRA_URIS = "extra_uris"
        private val EXTRA_SELECTED_IMG = "extra_selected"
        private val EXTRA_POSITION = "extra_position"
    }
}
