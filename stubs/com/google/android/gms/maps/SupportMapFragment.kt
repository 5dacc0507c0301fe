// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (play-services-maps is not
// served, and its tiles come from Google's servers): a fragment whose view is a plain placeholder
// showing where the map's camera points, and which hands its GoogleMap to getMapAsync's callbacks.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    private var map: GoogleMap? = null
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val placeholder = TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xCF))
            setTextColor(Color.BLACK)
        }
        map = GoogleMap(placeholder)
        return placeholder
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        waiting.forEach { getMapAsync(it) }
        waiting.clear()
    }

    override fun onDestroyView() {
        map = null
        super.onDestroyView()
    }

    /** Calls back on the main thread once the map's view exists. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        val ready = map
        if (ready == null) waiting.add(callback)
        else Handler(Looper.getMainLooper()).post { callback.onMapReady(ready) }
    }
}
