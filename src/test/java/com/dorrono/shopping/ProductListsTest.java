/*
 * Tests the product grids behind Hot Deals, All Deals, search, a category and the flash sale,
 * against the shop's fixed data. shows waits until the grid's adapter begins with the given ids,
 * sortBy settles and then picks a spinner position, and scrollToEnd selects the last cell so the
 * list can ask for its next page. Each sort is checked by its whole first page in order.
 * sortWhileTheFirstPageLoads takes the Runnable from Shop.hold, picks a sort while the first
 * response is held back, releases it, and checks that only the new order's rows reach the grid.
 */
package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.dorrono.model.ProductModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The product lists, their sort and their pages. */
@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {
	/**
	 * Spinner positions for two sorts on the common list screens. The flash screen is sorted with
	 * position PRICE_LOW_HIGH + 1 instead.
	 */
	private static final int PRICE_LOW_HIGH = 3, DISCOUNT_HIGHEST = 1;

	@BeforeClass
	public static void server() throws Exception {
		Shop.start();
	}

	/**
	 * Reads ids from the adapter rather than from the visible children, so rows scrolled out of
	 * view still count.
	 */
	private static List<String> ids(GridView grid) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((ProductModel) grid.getAdapter().getItem(i)).getPro_id());
		}
		return ids;
	}

	/** Waits until the list starts with these products, in this order. */
	private static GridView shows(View root, String... ids) throws Exception {
		final GridView grid = (GridView) root.findViewById(R.id.gridViewProducts);
		final List<String> expected = Arrays.asList(ids);
		try {
			Shop.until(() -> ids(grid).size() >= expected.size()
					&& ids(grid).subList(0, expected.size()).equals(expected));
		} catch (AssertionError e) {
			throw new AssertionError("expected " + expected + ", shown " + ids(grid));
		}
		return grid;
	}

	/** Once the list is still, as a user sees it, picks a sort and waits for the new order. */
	private static void sortBy(View root, int position, String... ids) throws Exception {
		// Settling first lets the current load finish, so the new selection acts as a user's
		// change instead of racing the first page.
		Shop.settle();
		((Spinner) root.findViewById(R.id.spinnerProduct)).setSelection(position);
		shows(root, ids);
	}

	/**
	 * Selecting position count - 1 scrolls the grid to its end, which is what triggers a request
	 * for the next page. The settle lets any page that was asked for arrive before the caller
	 * checks.
	 */
	private static void scrollToEnd(GridView grid) throws Exception {
		grid.setSelection(grid.getCount() - 1);
		Shop.settle();
	}

	/**
	 * Picks a sort while the first page is held back: the rows reach the grid only on the main
	 * thread, and only the new order's, once.
	 */
	private static void sortWhileTheFirstPageLoads(View root, Runnable held, int position,
			String... ids) throws Exception {
		// One settle runs before the pick so the spinner's first selection has been handled, and
		// one runs after so the sort's own request has been made.
		Shop.settle();
		((Spinner) root.findViewById(R.id.spinnerProduct)).setSelection(position);
		Shop.settle();
		// A scroll at the grid's end while the page loads starts no other page.
		GridView grid = (GridView) root.findViewById(R.id.gridViewProducts);
		grid.setSelection(0);
		Shop.settle();
		// The assertion runs right after the release and before the looper has run, when the
		// adapter must still be empty.
		held.run();
		assertEquals(0, grid.getAdapter().getCount());
		shows(root, ids);
		// A last settle and an exact, whole-list comparison catch a page in the old order that
		// arrives late and gets appended after the new rows.
		Shop.settle();
		assertEquals(Arrays.asList(ids), ids(grid));
	}

	@Test
	public void aSortPickedWhileTheFirstPageLoadsShowsOnlyTheNewOrder() throws Exception {
		Shop.city("Northport");
		// The hold is taken before the activity is built, so the activity's first request is the
		// one held back.
		Runnable held = Shop.hold();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Shop.settle();
		sortWhileTheFirstPageLoads(activity.getSupportFragmentManager()
				.findFragmentByTag("Hot Deals").getView(), held, PRICE_LOW_HIGH,
				"11", "1", "2", "12", "7", "5");

		held = Shop.hold();
		shadowOf(activity).clickMenuItem(2);
		Shop.settle();
		sortWhileTheFirstPageLoads(activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame).getView(), held, DISCOUNT_HIGHEST,
				"6", "10", "2", "8", "4", "1", "12", "7", "5", "11");

		held = Shop.hold();
		CustomSearch found = Robolectric.buildActivity(CustomSearch.class,
				new Intent().putExtra("query", "a")).setup().get();
		sortWhileTheFirstPageLoads(found.findViewById(android.R.id.content), held,
				PRICE_LOW_HIGH, "11", "1", "6", "10", "9", "3", "2", "12", "7", "4");

		// On the category screen, the first hold is released at once so the activity's first load
		// goes through. The second hold then covers the load the sort starts.
		Shop.city("Riverton");
		held = Shop.hold();
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("id", "2")).setup().get();
		held.run();
		held = Shop.hold();
		sortWhileTheFirstPageLoads(list.findViewById(android.R.id.content), held,
				PRICE_LOW_HIGH, "6", "4");

		Shop.city("Northport");
		held = Shop.hold();
		FlashActivity flash = Robolectric.setupActivity(FlashActivity.class);
		sortWhileTheFirstPageLoads(flash.findViewById(android.R.id.content), held,
				PRICE_LOW_HIGH + 1, "12", "1");
	}

	@Test
	public void hotDealsListTheCitysProductsSortFromTheFirstPageAndStopAtAnEmptyPage()
			throws Exception {
		Shop.city("Northport");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Shop.settle();
		View root = activity.getSupportFragmentManager().findFragmentByTag("Hot Deals").getView();
		// This is Northport's default Hot Deals order. The sort that follows reorders the same six
		// products.
		shows(root, "1", "11", "5", "7", "12", "2");
		sortBy(root, PRICE_LOW_HIGH, "11", "1", "2", "12", "7", "5");
		GridView grid = shows(root, "11", "1", "2", "12", "7", "5");
		// The first scroll asks for the page after the six products, and that page adds nothing.
		// The count taken after it shows that a second scroll makes no further request, and the
		// grid stays at 6.
		scrollToEnd(grid);
		int asked = Shop.requests("shopping.example", "/android/get_data_categoty_wise");
		scrollToEnd(grid);
		assertEquals(asked, Shop.requests("shopping.example", "/android/get_data_categoty_wise"));
		assertEquals(6, grid.getCount());
	}

	@Test
	public void allDealsListEveryProductSortAndPage() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity).clickMenuItem(2);
		Shop.settle();
		View root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		shows(root, "4", "8", "1", "11", "5", "10", "3", "7", "12", "2");
		sortBy(root, DISCOUNT_HIGHEST, "6", "10", "2", "8", "4", "1", "12", "7", "5", "11");
		GridView grid = shows(root, "6", "10", "2", "8", "4", "1", "12", "7", "5", "11");
		// Offline, and then with the shop out of reach, a scroll to the end loses no page.
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is saved so it can be put back after the offline scroll.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(grid);
		shadowOf(cm).setActiveNetworkInfo(online);
		// This scroll runs while the shop can't be reached. The next scroll must still load the
		// page that both failed attempts could not add, which brings 3 and 9 after the first ten.
		Shop.outOfReach(() -> scrollToEnd(grid));
		scrollToEnd(grid);
		shows(root, "6", "10", "2", "8", "4", "1", "12", "7", "5", "11", "3", "9");
	}

	@Test
	public void searchRefusesAnEmptyQueryAndListsSortsAndPagesTheMatches() throws Exception {
		SearchFragment search = Robolectric.setupActivity(SearchFragment.class);
		// An empty query only shows a toast and starts nothing.
		search.findViewById(R.id.buttonSearchQuery).performClick();
		assertEquals("Enter a product to search", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.editTextSearchQuery)).setText("a");
		search.findViewById(R.id.buttonSearchQuery).performClick();
		CustomSearch found = Shop.follow(search, CustomSearch.class);
		View root = found.findViewById(android.R.id.content);
		// The query string becomes the action bar title.
		assertEquals("a", found.getActionBar().getTitle());
		shows(root, "4", "8", "1", "11", "5", "10", "3", "7", "12", "2");
		sortBy(root, PRICE_LOW_HIGH, "11", "1", "6", "10", "9", "3", "2", "12", "7", "4");
		// Scrolling past the ten-row first page appends products 8 and 5 in this sort.
		scrollToEnd(shows(root, "11", "1", "6", "10", "9", "3", "2", "12", "7", "4"));
		shows(root, "11", "1", "6", "10", "9", "3", "2", "12", "7", "4", "8", "5");
	}

	@Test
	public void aSearchWithNoMatchShowsTheNoDataText() throws Exception {
		CustomSearch found = Robolectric.buildActivity(CustomSearch.class,
				new Intent().putExtra("query", "zzz")).setup().get();
		final View error = found.findViewById(R.id.textViewDataError);
		// No product matches zzz, so the test waits for the error text to become visible.
		Shop.until(() -> error.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aCategoryListsItsProductsInTheCityUnderItsNameAndSorts() throws Exception {
		Shop.city("Riverton");
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("id", "2")).setup().get();
		View root = list.findViewById(android.R.id.content);
		// Category 2 in Riverton holds two products, and its name becomes the title.
		shows(root, "4", "6");
		assertEquals("Electronics", list.getActionBar().getTitle());
		sortBy(root, PRICE_LOW_HIGH, "6", "4");
	}

	@Test
	public void anEmptyCategoryShowsTheNoDataText() throws Exception {
		// Category 5 yields no products, so the grid stays empty and the error text shows.
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("id", "5")).setup().get();
		final View error = list.findViewById(R.id.textViewDataError);
		Shop.until(() -> error.getVisibility() == View.VISIBLE);
	}

	@Test
	public void theFlashSaleListsTheCitysFlashProductsAndSorts() throws Exception {
		Shop.city("Northport");
		FlashActivity flash = Robolectric.setupActivity(FlashActivity.class);
		View root = flash.findViewById(android.R.id.content);
		shows(root, "1", "12");
		// On the flash screen, position PRICE_LOW_HIGH + 1 reverses the two products.
		sortBy(root, PRICE_LOW_HIGH + 1, "12", "1");
	}
}
