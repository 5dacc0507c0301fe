/*
 * Shows one map marker at coordinates passed in through the launching intent, with the camera
 * centred on it at close zoom. The companion start packs latitude and longitude into private
 * extras. onCreate inflates the layout and asks the map fragment for its map asynchronously.
 * onMapReady then turns on zoom controls, places the marker and moves the camera.
 */
package pl.norratix.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import pl.norratix.infolock.R
import pl.norratix.ui.ToolbarManager

class MapActivity : FragmentActivity(), OnMapReadyCallback, ToolbarManager {

    override val toolbar by lazy { find<Toolbar>(R.id.toolbar) }

    /**
     * A missing extra reads as 0.0, so launching without start puts the marker at 0,0.
     */
    private val lat: Double get() = intent.getDoubleExtra(EXTRA_LAT, 0.0)
    private val lng: Double get() = intent.getDoubleExtra(EXTRA_LNG, 0.0)

    /**
     * Built once, on first use in onMapReady, from the two extras.
     */
    private val position by lazy { LatLng(lat, lng) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.screen_map)

        toolbarTitle = getString(R.string.map_title)
        enableHomeAsUp { finish() }

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map)
                as SupportMapFragment
        // The map is not ready yet; onMapReady runs later with it.
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        map.uiSettings.isZoomControlsEnabled = true
        map.addMarker(MarkerOptions().position(position).title(""))
        // Moves the camera at once rather than animating; zoom 16 is close to street level.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f))
    }

    companion object {

        private val EXTRA_LAT = "extra_lat"
        private val EXTRA_LNG = "extra_lng"

        /**
         * The extra keys are private, so this is the only shown way to pass coordinates in.
         */
        fun start(ctx: Context, lat: Double, lng: Double) {
            ctx.startActivity(ctx.intentFor<MapActivity>(EXTRA_LAT to lat, EXTRA_LNG to lng))
        }
    }
}
