// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}
