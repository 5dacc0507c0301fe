// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps its markers, camera position
// and UI settings, and writes the camera position and the markers on SupportMapFragment's placeholder.
package com.google.android.gms.maps

import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val placeholder: TextView) {

    val uiSettings = UiSettings()

    val markers = ArrayList<MarkerOptions>()

    var cameraPosition: CameraPosition? = null
        private set

    fun addMarker(options: MarkerOptions) {
        markers.add(options)
        show()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom)
        show()
    }

    private fun show() {
        val lines = ArrayList<String>()
        cameraPosition?.let { lines.add("${it.target.latitude}, ${it.target.longitude} (zoom ${it.zoom})") }
        markers.forEach { lines.add("\u25CF ${it.position?.latitude}, ${it.position?.longitude} ${it.title.orEmpty()}".trim()) }
        placeholder.text = lines.joinToString("\n")
    }
}

class UiSettings {
    var isZoomControlsEnabled = false
}
