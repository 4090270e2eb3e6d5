package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Stores tab, deals near the device, and the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoresTest.Places.class)
public class StoresTest {

	/** The device's geocoder: the localities it knows, for any point. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static and shared by every test in the class, so stores() clears it before each use. An
		 * empty list stands for a point with no known locality.
		 */
		static final List<Address> found = new ArrayList<Address>();

		/**
		 * Returns this same list for any point, ignoring latitude, longitude and max.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return found;
		}
	}

	/**
	 * Shop.start returns at once when ports 80 and 443 on the local host already answer.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Shop.start();
	}

	/**
	 * Fills the geocoder's answer before the activity is built, so the fragment sees it whenever
	 * it geocodes. A null locality leaves the list empty.
	 */
	private static NearbyDeals stores(String locality) throws Exception {
		Places.found.clear();
		if (locality != null) {
			Address address = new Address(Locale.getDefault());
			address.setLocality(locality);
			Places.found.add(address);
		}
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Two seconds of app time on the main looper, so the tab's fragment can be created and
		// start its work.
		Shop.settle();
		return (NearbyDeals) activity.getSupportFragmentManager().findFragmentByTag("Stores");
	}

	/**
	 * Enables the network provider and gives it a last known location. The third test skips this
	 * and expects the settings alert.
	 */
	private static void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/**
	 * Polls for up to ten seconds, running the main looper between checks, until the WebView's
	 * last loaded URL equals url.
	 */
	private static String loaded(final WebView web, final String url) throws Exception {
		Shop.until(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
		return url;
	}

	@Test
	public void theLocalitysDealsLoadALinkOpensItsProductAndTheMapOpensAtTheLocation()
			throws Exception {
		// These coordinates are checked again at the end, on the map's marker and camera, to
		// within 1e-9.
		locate(51.5072, -0.1276);
		NearbyDeals stores = stores("Northport");
		WebView web = (WebView) stores.getView().findViewById(R.id.webViewareasearch);
		// The path ends with the geocoded locality, here "Northport".
		loaded(web, "http://shop.example/search/area_deals/Northport");
		// Calls the WebViewClient directly, as if the user tapped a product link; the product id
		// "5" is expected to come from the link's last path segment.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://shop.example/product/product_details/5");
		assertEquals("5", Shop.next(stores.getActivity(), ProductInfoActivity.class)
				.getStringExtra("id"));

		stores.getView().findViewById(R.id.buttonsearchgo).performClick();
		// follow builds MapActivity from the intent the fragment started.
		MapActivity map = Shop.follow(stores.getActivity(), MapActivity.class);
		MapView view = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		MarkerOptions marker = view.getMap().getMarkers().get(0);
		assertEquals(51.5072, marker.getPosition().latitude, 1e-9);
		assertEquals(-0.1276, marker.getPosition().longitude, 1e-9);
		assertEquals(51.5072, view.getMap().getCameraTarget().latitude, 1e-9);
		assertEquals(-0.1276, view.getMap().getCameraTarget().longitude, 1e-9);
	}

	@Test
	public void withNoLocalityAllDealsLoad() throws Exception {
		// A location is known, but the geocoder finds no locality, so all deals load.
		locate(0, 0);
		NearbyDeals stores = stores(null);
		loaded((WebView) stores.getView().findViewById(R.id.webViewareasearch),
				"http://shop.example/search/search_all_deals");
	}

	@Test
	public void withNoLocationTheSettingsAlertShowsAndAllDealsLoad() throws Exception {
		// With no location set, the test expects the settings alert and the all-deals fallback.
		NearbyDeals stores = stores(null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enable Location Provider! Go to settings menu?",
				shadowOf(alert).getMessage());
		loaded((WebView) stores.getView().findViewById(R.id.webViewareasearch),
				"http://shop.example/search/search_all_deals");
	}
}
