package com.dorrono.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

public class LocationAddress {

	/**
	 * On a worker thread, looks up the point's locality and sends it to the handler as "address"
	 * in a message with what = 1; "Could not detect location" when none is found.
	 */
	public static void getAddressFromLocation(final double latitude,
			final double longitude, final Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;
				try {
					List<Address> addressList = geocoder.getFromLocation(latitude,
							longitude, 1);
					if (addressList != null && addressList.size() > 0) {
						result = addressList.get(0).getLocality();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null) {
					result = "Could not detect location";
				}
				Message message = Message.obtain(handler, 1);
				Bundle bundle = new Bundle();
				bundle.putString("address", result);
				message.setData(bundle);
				message.sendToTarget();
			}
		}.start();
	}
}
