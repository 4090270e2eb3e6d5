/*
 * Shows deals near the device in a web view inside a fragment. On creation it asks the network
 * provider for a location, then GPS if that gives nothing, and passes the coordinates to
 * LocationAddress with a GeocoderHandler, which stores the returned address in myLocation. If
 * neither provider has a fix, it shows a settings dialog. A delayed runnable then reads myLocation
 * and loads either the area-deals page for that address or the all-deals page. Links tapped in the
 * page open ProductInfoActivity, except the search page, which stays in the view, and the map
 * button opens MapActivity at the current coordinates.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrono.location.AppLocationService;
import com.dorrono.location.LocationAddress;

public class NearbyDeals extends Fragment implements MyListener {
	AppLocationService appLocationService;

	Button btnShowAddress, btnGPSShowLocation;

	TextView tvAddress;
	double latitude;
	double longitude;
	private Button mapview;
	private ProgressBar loadingbar;
	private EditText locationEdit;
	/**
	 * Starts empty so the delayed load treats "no address yet" the same as a failed lookup; only
	 * GeocoderHandler writes it after creation.
	 */
	private String myLocation = "";
	private WebView webView;
	private FragmentActivity myContext;
	/**
	 * Holds the delayed deal load; onDestroyView clears its queue so the runnable cannot reach the
	 * views after they are gone.
	 */
	private Handler ha;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_area_deals, container, false);

		appLocationService = new AppLocationService(getActivity());
		locationEdit = (EditText) rootView
				.findViewById(R.id.editTextareadealsloc);
		webView = (WebView) rootView.findViewById(R.id.webViewareasearch);
		loadingbar = (ProgressBar) rootView.findViewById(R.id.progressBarhotarea);
		mapview = (Button) rootView.findViewById(R.id.buttonsearchgo);
		mapview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Queries the providers again on each click rather than reusing the
					// coordinates found by getAddress, and overwrites latitude and longitude with
					// what it finds.
					Location nwLocation = appLocationService
							.getLocation(LocationManager.NETWORK_PROVIDER);

					// If Network Location is not available then GPS Location
					// is checked here
					if (nwLocation != null) {
						latitude = nwLocation.getLatitude();
						longitude = nwLocation.getLongitude();

						// MapActivity receives the coordinates as double extras under the keys
						// latitude and longitude.
						Intent myIntent = new Intent(getActivity(),
								MapActivity.class);
						myIntent.putExtra("latitude", latitude); // Add lat
						myIntent.putExtra("longitude", longitude); // and longi
																	// along
																	// with it
						getActivity().startActivity(myIntent);

					}

					// Check if GPS location can get
					else {
						Location gpsLocation = appLocationService
								.getLocation(LocationManager.GPS_PROVIDER);
						if (gpsLocation != null) {
							latitude = gpsLocation.getLatitude();
							longitude = gpsLocation.getLongitude();
							Intent myIntent = new Intent(getActivity(),
									MapActivity.class);
							myIntent.putExtra("latitude", latitude); // Add lat
							myIntent.putExtra("longitude", longitude); // and
																		// longi
																		// along
																		// with
																		// it
							getActivity().startActivity(myIntent);
						}

						// Location information is not available
						else {
							// Reached only when neither provider returns a location, so no map is
							// opened.
							showSettingsAlert();
						}
					}
				} catch (Exception e) {
				}
			}
		});

		// Kept hidden until the delayed load starts; it is shown then and hidden again by the web
		// client's onPageFinished.
		loadingbar.setVisibility(View.GONE);
		// Starts the address lookup now so its result can reach myLocation during the ten-second
		// delay below.
		getAddress();

		ha = new Handler();
		// Example: if the geocoder delivers an address within 10000 ms, the area-deals path with
		// that address URI-encoded is requested; if no address came, or the lookup stored the
		// failure text, the all-deals page loads instead.
		ha.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Waits 10 seconds for the address lookup before loading deals; all deals
				// when none has come by then
				String web;
				// Compares against the fixed failure text and against the initial empty value;
				// either one means there is no usable address.
				if (myLocation.equals("Could not detect location") || myLocation.equals("")) {
					loadingbar.setVisibility(View.VISIBLE);
					web = "http://shop.example/search/search_all_deals";
					startWebView(web);

				} else {
					loadingbar.setVisibility(View.VISIBLE);
					// Uri.encode escapes spaces and separators in the address, so a space becomes
					// %20 and a slash in the address cannot split the path.
					web = "http://shop.example/search/area_deals/"+ Uri.encode(myLocation);
					startWebView(web);
				}

			}
		}, 10000);

		return rootView;
	}

	/**
	 * Uses the same network-then-GPS order as the map button and stores the coordinates in the
	 * fields; the address is not returned but comes back as a message to a new GeocoderHandler.
	 */
	private void getAddress() {
		Location nwLocation = appLocationService
				.getLocation(LocationManager.NETWORK_PROVIDER);

		// If Network Location is not available then GPS Location is checked
		// here
		if (nwLocation != null) {
			latitude = nwLocation.getLatitude();
			longitude = nwLocation.getLongitude();

			LocationAddress.getAddressFromLocation(latitude, longitude,
					getActivity(), new GeocoderHandler());

		} else {

			// Check if GPS location can get
			Location gpsLocation = appLocationService
					.getLocation(LocationManager.GPS_PROVIDER);
			if (gpsLocation != null) {
				latitude = gpsLocation.getLatitude();
				longitude = gpsLocation.getLongitude();
				LocationAddress.getAddressFromLocation(latitude, longitude,
						getActivity(), new GeocoderHandler());

			} else {
				// Both getAddress and the map button can open this dialog, so with no fix it may
				// appear on creation and again on each click.
				showSettingsAlert();
			}
		}
	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * lauch Settings Options
	 * */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// Setting Dialog Title
		alertDialog.setTitle("SETTINGS");
		// Setting Dialog Message
		alertDialog
				.setMessage("Enable Location Provider! Go to settings menu?");
		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					// Opens the system location-source settings screen; the fragment does not
					// repeat the lookup when the user returns.
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						getActivity().startActivity(intent);
					}
				});
		// On pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	// Receives the address resolved from the coordinates

	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String locationAddress;

			// A what value of 1 carries the address in the message bundle under the key address;
			// any other value sets myLocation to null.
			switch (message.what) {
			case 1:
				Bundle bundle = message.getData();
				locationAddress = bundle.getString("address");
				break;
			default:
				locationAddress = null;
			}
			myLocation = locationAddress;
		}
	}

	/**
	 * Installs a new WebViewClient on each call, then enables JavaScript, sets a fixed user-agent
	 * string and starts the load; the client is set before loadUrl so link handling covers the
	 * first page too.
	 */
	private void startWebView(String url) {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only an exact match on the search URL navigates inside the view; any other link,
				// for example one ending in /123, opens ProductInfoActivity with id 123, the text
				// after the last slash.
				if (url.equals("http://shop.example/search")) {
					view.loadUrl(url);
				} else {
					Intent myIntent = new Intent(getActivity(),
							ProductInfoActivity.class);
					myIntent.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
					getActivity().startActivity(myIntent);
				}
				// Returning true tells the WebView the URL was handled here, so it never navigates
				// to non-search links by itself.
				return true;

			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					loadingbar.setVisibility(View.GONE);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

		});

		webView.getSettings().setJavaScriptEnabled(true);
		final String userAgent = "AndroidAllDeals";
		webView.getSettings().setUserAgentString(userAgent);
		webView.loadUrl(url);
	}

	@Override
	public void onDestroyView() {
		// Passing null removes every pending runnable and message on this handler, which cancels
		// the delayed load if it has not run yet.
		ha.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		// Support-library fragments are hosted by a FragmentActivity, so this cast holds for a
		// normal attach.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
