/*
 * Runs the app's main screen. content_frame holds HomeFragment on start. The options menu either
 * swaps the fragment shown there (Home, All Deals) or starts another activity (City, Account).
 */
package com.dorrono.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/** Shows the home tabs; the menu swaps in All Deals and opens the city and account screens. */
public class MainActivity extends FragmentActivity {
	/**
	 * Menu item ids, matched again in onOptionsItemSelected, so they must stay distinct.
	 */
	private static final int HOME = 1, ALL_DEALS = 2, CITY = 3, ACCOUNT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		// Skipped after recreation, because the restored fragment is already in content_frame.
		if (savedInstanceState == null) {
			showFragment(new HomeFragment());
		}
	}

	private void showFragment(Fragment fragment) {
		// replace drops whatever fragment is in content_frame, so repeated menu picks do not pile
		// up pages.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All four items share group 0 and order 0, so they appear in the order they are added.
		menu.add(0, HOME, 0, "Home");
		menu.add(0, ALL_DEALS, 0, "All Deals");
		menu.add(0, CITY, 0, "City");
		menu.add(0, ACCOUNT, 0, "Account");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case HOME:
			showFragment(new HomeFragment());
			return true;
		case ALL_DEALS:
			showFragment(new AllDeals());
			return true;
		case CITY:
			startActivity(new Intent(this, CityActivity.class));
			return true;
		case ACCOUNT:
			startActivity(new Intent(this, LoginActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
