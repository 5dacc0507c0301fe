// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition: where the camera points
// and its zoom level.
package com.google.android.gms.maps.model

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
