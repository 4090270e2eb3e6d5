/*
 * Drives the Search tab's landing page against the test shop, which is started once for the class.
 * The home helper picks a city, builds MainActivity and waits for the ad row, so the other rows
 * are in place before any assertion runs. The first test taps a slider page, a tile image in each
 * row, the flash banner and the search box, and checks that each one opens the expected screen
 * with the expected id extra. The second test turns the shop's flash status off for its run and
 * always turns it back on afterwards.
 */
package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The landing page, the home screen's Search tab. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

	@BeforeClass
	public static void server() throws Exception {
		Shop.start();
	}

	/**
	 * The city is set before the activity is built, so the page's fetches ask for that city. The
	 * Lakeside test relies on this to get a city with no promotions.
	 */
	private static MainActivity home(String city) throws Exception {
		Shop.city(city);
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The ad row comes last of the page's serial fetches.
		Shop.until(() -> row(activity, R.id.promoadll).getChildCount() > 0);
		return activity;
	}

	private static LinearLayout row(MainActivity activity, int id) {
		return (LinearLayout) activity.findViewById(id);
	}

	/** The image of a row's tile: the first view down its first children. */
	private static View tileImage(MainActivity activity, int row, int tile) {
		View v = row(activity, row).getChildAt(tile);
		while (v instanceof ViewGroup) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return v;
	}

	@Test
	public void showsTheCitysPromotionsRowsAndFlashBannerAndEachOpensItsScreen() throws Exception {
		MainActivity activity = home("Northport");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		Shop.liftFinger(pager);
		// The pager's first child is the first promotion page, and tapping it opens that vendor's
		// profile with id 1.
		pager.getChildAt(0).performClick();
		assertEquals("1", Shop.next(activity, ActivityVendorProfile.class).getStringExtra("id"));

		assertEquals(5, row(activity, R.id.promohll).getChildCount());
		tileImage(activity, R.id.promohll, 1).performClick();
		assertEquals("2", Shop.next(activity, ProductListActivity.class).getStringExtra("id"));
		// Hot deals: Northport's products by discount, highest first.
		tileImage(activity, R.id.promohotll, 0).performClick();
		assertEquals("2", Shop.next(activity, NewProductActivity.class).getStringExtra("id"));
		tileImage(activity, R.id.promoflashll, 0).performClick();
		assertEquals("1", Shop.next(activity, NewProductActivity.class).getStringExtra("id"));
		// Category 2 in Northport.
		assertEquals(2, row(activity, R.id.promomll).getChildCount());
		tileImage(activity, R.id.promomll, 0).performClick();
		assertEquals("7", Shop.next(activity, NewProductActivity.class).getStringExtra("id"));
		assertEquals(5, row(activity, R.id.promoadll).getChildCount());

		View flash = activity.findViewById(R.id.flash);
		assertEquals(View.VISIBLE, flash.getVisibility());
		flash.performClick();
		Shop.next(activity, FlashActivity.class);

		// The search box is opened by a touch ACTION_UP rather than a click. The test therefore
		// sends a bare up event at (0, 0), with its down time equal to its event time.
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.editTextlandingSearch).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		Shop.next(activity, SearchFragment.class);
	}

	@Test
	public void aCityWithoutPromotionsHasNoSliderAndAFlashStatusOfZeroHidesTheBanner()
			throws Exception {
		// Flash status is state on the shop that other tests share. The finally block puts it back
		// to 1 even when an assertion fails, so later tests still see the banner.
		Shop.post("/admin/flash_status", "status=0");
		try {
			MainActivity activity = home("Lakeside");
			// Lakeside has no promotions, so the slider never gets an adapter.
			assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
			assertEquals(View.GONE, activity.findViewById(R.id.flash).getVisibility());
			shadowOf(activity).getNextStartedActivity();
		} finally {
			Shop.post("/admin/flash_status", "status=1");
		}
	}
}
