/*
 * Builds its map view in code and puts one marker at the point taken from the intent, moving the
 * camera straight there at zoom level 15.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/** A map centred on the "latitude", "longitude" extras, with a marker there. */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapView mapView = new MapView(this);
		setContentView(mapView);
		getActionBar().setTitle("Your Location");
		// A missing extra reads as 0, so with neither given the marker lands at latitude 0,
		// longitude 0.
		LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0));
		GoogleMap googleMap = mapView.getMap();
		googleMap.addMarker(new MarkerOptions().position(point).title(
				"You are here"));
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
	}
}
