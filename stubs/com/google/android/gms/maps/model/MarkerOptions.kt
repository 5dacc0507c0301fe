// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: where a marker stands and
// its title.
package com.google.android.gms.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }
}
