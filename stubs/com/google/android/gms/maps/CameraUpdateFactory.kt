// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory and CameraUpdate: a move
// of the camera to a point at a zoom level.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(latLng, zoom)
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)
