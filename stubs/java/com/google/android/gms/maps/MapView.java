/* Stand-in for the Google Maps Android API, which no package registry serves: only what the app calls. It draws no map. */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

public class MapView extends View {
	private final GoogleMap map = new GoogleMap();

	public MapView(Context context) {
		super(context);
	}

	public GoogleMap getMap() {
		return map;
	}
}
