/*
 * Loads images into a plain ImageView through Picasso, and into a SimpleDraweeView through Fresco
 * from a URL string or a Uri. Each Fresco helper builds a new controller and passes the current
 * one as the old controller so that Fresco can reuse it. url also replaces the view's hierarchy,
 * adding a 300 ms fade and any overlay drawables.
 */
package pl.norratix.extensions

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.squareup.picasso.Picasso

/**
 * A null or blank url makes this load the placeholder resource itself, but only when its id is
 * positive; otherwise Picasso is never called and the view is left unchanged.
 */
fun ImageView.loadUrl(url: String?, placeholderId: Int = 0) {
    if (url != null && url.isNotBlank()) {
        Picasso.with(context)
                .load(url)
                .apply {
                    // Zero means no placeholder, so none is set on the URL request.
                    if (placeholderId != 0)
                        placeholder(placeholderId)
                }
                .into(this)
    } else if (placeholderId > 0) {
        Picasso.with(context)
                .load(placeholderId)
                .into(this)
    }


}

fun SimpleDraweeView.url(url: String, overlays : List<Drawable> = emptyList()) {
    hierarchy = GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(300)
                .setOverlays(overlays)
                .build()

    controller = Fresco.newDraweeControllerBuilder()
            .setOldController(controller)
            .setUri(Uri.parse(url))
            .build()
}

fun SimpleDraweeView.uri(uri: Uri) {
    controller = Fresco.newDraweeControllerBuilder()
            .setOldController(controller)
            .setUri(uri)
            .build()
}

fun SimpleDraweeView.loadProgressiveImage(url: String) {
    val uri = Uri.parse(url)

    // Progressive rendering lets a progressive JPEG show coarse passes while it is still
    // downloading.
    val request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setProgressiveRenderingEnabled(true)
            .build()

    controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(controller)
            .build()

}
