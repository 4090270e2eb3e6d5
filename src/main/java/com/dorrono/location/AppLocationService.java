/*
 * Asks the system LocationManager, taken from the constructor's context, for one provider's last
 * known location, and registers this object for that provider's updates along the way.
 */
package com.dorrono.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class AppLocationService implements LocationListener {
	/**
	 * Two minutes in milliseconds, 1000 * 60 * 2 = 120000, the shortest gap between the updates
	 * requested.
	 */
	private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;
	/**
	 * Metres the device must move before another update is sent.
	 */
	private static final long MIN_DISTANCE_FOR_UPDATE = 10;

	protected LocationManager locationManager;

	public AppLocationService(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The provider's last known location when it is enabled, else null. */
	public Location getLocation(String provider) {
		// A disabled provider returns null at once, without registering. An enabled one can still
		// return null when it has no last fix yet.
		if (locationManager.isProviderEnabled(provider)) {
			locationManager.requestLocationUpdates(provider,
					MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
			return locationManager.getLastKnownLocation(provider);
		}
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
