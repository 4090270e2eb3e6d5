/*
 * Checks internet access in two stages: the active network must be connected and available, then a
 * background fetch of a fixed URL must return non-empty content. The callback gets "true" or
 * "false". A first-stage failure calls back synchronously on the caller's thread, while the second
 * stage calls back from the worker thread.
 */
package com.dorrono.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;

public class Utils {
	public static void checkInternetConnection(Context ctx, final CallBackFunction call) {
		// first check if the active network is connected

		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		boolean response = false;

		if (info == null)
			response = false;
		else {
			if (!info.isConnected())
				response = false;
			else if (!info.isAvailable())
				response = false;
			else
				response = true;
		}
		if (response) {
			new CustomAsynctask(new CallBackFunction() {

				@Override
				public void FunctionToCall(String respose) {
					boolean real_answer = false;
					String url = "http://www.parse.com";
					// Any exception while opening or reading the stream yields "", which counts as
					// no access.
					if (getStringFromUrl(url).equals(""))
						real_answer = false;
					else
						real_answer = true;
					call.FunctionToCall(real_answer + "");
				}
			}).execute();
		} else
			call.FunctionToCall(response + "");

	}

	private static String getStringFromUrl(String url) {
		try {
			return JSONParser.read(new URL(url).openStream());
		} catch (Exception e) {
			return "";
		}
	}

}
