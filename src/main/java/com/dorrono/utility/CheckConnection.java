/*
 * Reports true only when the active network is connected or connecting and, in addition, the Wi-Fi
 * or mobile network is; a null context gives false.
 */
package com.dorrono.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {
	public static boolean isConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = cm.getActiveNetworkInfo();

			if (netinfo != null && netinfo.isConnectedOrConnecting()) {
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				NetworkInfo mobile = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// Other network types, such as Ethernet, fail this test even when the active
				// network is up.
				if ((mobile != null && mobile.isConnectedOrConnecting())
						|| (wifi != null && wifi.isConnectedOrConnecting())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}

}
