package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrono.model.ProductModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The vendor's web page and the vendor's profile. */
@RunWith(RobolectricTestRunner.class)
public class VendorTest {

	/**
	 * Starts the server once for the class; later calls return at once while it answers.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Shop.start();
	}

	@Test
	public void theVendorsPageLoadsAndAProductLinkOpensTheProductThroughForward()
			throws Exception {
		// The URL is checked right after setup with no waiting, so the page must load it during
		// setup.
		VendorDetailPage page = Robolectric.buildActivity(VendorDetailPage.class,
				new Intent().putExtra("id", "4")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webViewvendor);
		assertEquals("http://shop.example/search/vendor_info/4", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://shop.example/product/product_details/5");
		// ForwardActivity finishing marks the end of its background fetch; only then is its next
		// started activity read.
		final ForwardActivity forward = Shop.follow(page, ForwardActivity.class);
		Shop.until(() -> forward.isFinishing());
		Intent product = Shop.next(forward, NewProductActivity.class);
		assertEquals("5", product.getStringExtra("id"));
		// The name, discount price and vendor id all come from the server's data for product 5.
		assertEquals("Smart Watch", product.getStringExtra("p_name"));
		assertEquals("7650", product.getStringExtra("discount_price"));
		assertEquals("4", product.getStringExtra("v_id"));

		// The server has no product 99, so the test expects a toast and no activity started.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://shop.example/product/product_details/99");
		final ForwardActivity missing = Shop.follow(page, ForwardActivity.class);
		Shop.until(() -> missing.isFinishing());
		assertEquals("Fail to load product..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	@Test
	public void offlineTheVendorsPageShowsTheOfflineLayout() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the page is expected to show a plain TextView instead of
		// its WebView.
		shadowOf(cm).setActiveNetworkInfo(null);
		VendorDetailPage page = Robolectric.buildActivity(VendorDetailPage.class,
				new Intent().putExtra("id", "4")).setup().get();
		assertEquals(null, page.findViewById(R.id.webViewvendor));
		assertEquals("No internet connection",
				((TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0))
						.getText().toString());
	}

	/**
	 * Joins the grid's product ids in adapter order, so items 1, 11 and 2 give "1 11 2". The trim
	 * drops the trailing space, and an empty grid gives "".
	 */
	private static String ids(GridView grid) {
		String ids = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids += ((ProductModel) grid.getAdapter().getItem(i)).getPro_id() + " ";
		}
		return ids.trim();
	}

	@Test
	public void theProfileShowsTheVendorItsPromotionsAndItsProductsSorted() throws Exception {
		final ActivityVendorProfile profile = Robolectric.buildActivity(ActivityVendorProfile.class,
				new Intent().putExtra("id", "1")).setup().get();
		final GridView grid = (GridView) profile.findViewById(R.id.gridViewProducts);
		final ViewPager pager = (ViewPager) profile.findViewById(R.id.view_pager);
		// Waits for all three together, as the title, promotions and products arrive separately.
		Shop.until(() -> "Harbour Fashion House".equals(profile.getActionBar().getTitle())
				&& pager.getAdapter() != null && ids(grid).equals("1 11 2"));
		assertEquals("12 Quay Street,Old Harbour",
				((TextView) profile.findViewById(R.id.textViewVProfileAdd)).getText().toString());
		assertEquals("Northport,North Coast",
				((TextView) profile.findViewById(R.id.textViewVProfileCity)).getText().toString());
		// With two pages, liftFinger expects no move for 5 s, then a move to (page + 1) % 2.
		assertEquals(2, pager.getAdapter().getCount());
		Shop.liftFinger(pager);
		pager.getChildAt(0).performClick();
		// A click on a promotion page is expected to start no activity.
		assertEquals(null, shadowOf(profile).getNextStartedActivity());

		((Spinner) profile.findViewById(R.id.spinnerProduct)).setSelection(3);
		// Position 3 of the sort spinner reorders the same three products as 11, 1, 2.
		Shop.until(() -> ids(grid).equals("11 1 2"));
	}

	@Test
	public void aSortPickedWhileTheProductsLoadShowsOnlyTheNewOrder() throws Exception {
		// Hold is called before the activity is built, so the profile's first load is queued
		// rather than run.
		Runnable held = Shop.hold();
		ActivityVendorProfile profile = Robolectric.buildActivity(ActivityVendorProfile.class,
				new Intent().putExtra("id", "1")).setup().get();
		final GridView grid = (GridView) profile.findViewById(R.id.gridViewProducts);
		Shop.settle();
		((Spinner) profile.findViewById(R.id.spinnerProduct)).setSelection(3);
		Shop.settle();
		// A scroll at the grid's end while the page loads starts no other page.
		grid.setSelection(0);
		Shop.settle();
		// Runs the queued tasks in the order they started, including the load begun before the
		// sort. Later tasks then run as usual.
		held.run();
		// Right after the held tasks run, the grid stays empty, so the result of the first load
		// must not have been shown.
		assertEquals("", ids(grid));
		Shop.until(() -> ids(grid).equals("11 1 2"));
		// Two more seconds on the looper, then the same check again, so a late result cannot
		// replace the new order unseen.
		Shop.settle();
		assertEquals("11 1 2", ids(grid));
	}
}
