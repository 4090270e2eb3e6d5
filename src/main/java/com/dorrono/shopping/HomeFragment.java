/*
 * Shows three tabs, Search, Hot Deals and Stores, and swaps the fragment in the shared content
 * area to match the chosen tab. Each tab change detaches whichever of the three fragments the
 * manager holds by tag, then replaces the content area with a new instance for the chosen tab id.
 * The tab ids double as fragment tags, so both must stay spelled alike for the lookups to find
 * anything. context, set in onAttach, supplies the fragment manager the listener uses.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

public class HomeFragment extends Fragment {

	ViewPager pager;

	TabHost tHost;

	FragmentActivity context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		tHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		// setup must come before any tab is added when the TabHost comes from a layout rather than
		// from a TabActivity.
		tHost.setup();

		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				// context is set in onAttach, which runs before onCreateView, so it is non-null
				// when a tab changes.
				FragmentManager fm = context
						.getSupportFragmentManager();

				NewLandingPage landingFragment = (NewLandingPage) fm
						.findFragmentByTag("Search");

				NearbyDeals storesFragment = (NearbyDeals) fm
						.findFragmentByTag("Stores");

				HotDeals hotDealsFragment = (HotDeals) fm
						.findFragmentByTag("Hot Deals");
				FragmentTransaction ft = fm.beginTransaction();
				if (landingFragment != null) {
					ft.detach(landingFragment);

				}
				if (storesFragment != null) {
					ft.detach(storesFragment);

				}
				if (hotDealsFragment != null) {
					ft.detach(hotDealsFragment);
				}

				// Ids are compared ignoring case; an id matching none of the three leaves only the
				// detaches in the transaction.
				if (tabId.equalsIgnoreCase("Search")) {
					ft.replace(R.id.realtabcontent, new NewLandingPage(),
							"Search");

				} else if (tabId.equalsIgnoreCase("Stores")) {
					ft.replace(R.id.realtabcontent, new NearbyDeals(), "Stores");
				} else if (tabId.equalsIgnoreCase("Hot Deals")) {
					ft.replace(R.id.realtabcontent, new HotDeals(),
							"Hot Deals");
				}

				ft.commit();
			}

		};
		// Set before the tabs are added, so the first tab's selection during addTab also goes
		// through it.
		tHost.setOnTabChangedListener(tabChangeListener);
		TabHost.TabSpec tSpecland = tHost.newTabSpec("Search");
		tSpecland.setIndicator("Search",
				getResources().getDrawable(R.drawable.s));
		tSpecland.setContent(new PagerAdapter(getActivity()));
		tHost.addTab(tSpecland);

		TabHost.TabSpec tSpecHotDeals = tHost.newTabSpec("Hot Deals");
		tSpecHotDeals.setIndicator("Hot Deals",
				getResources().getDrawable(R.drawable.hotdeal));
		tSpecHotDeals.setContent(new PagerAdapter(getActivity()));
		tHost.addTab(tSpecHotDeals);

		TabHost.TabSpec tSpecStores = tHost.newTabSpec("Stores");
		tSpecStores.setIndicator("Stores",
				getResources().getDrawable(R.drawable.map));
		tSpecStores.setContent(new PagerAdapter(getActivity()));
		tHost.addTab(tSpecStores);

		return rootView;
	}

	public void onAttach(Activity mainActivity) {
		// The cast throws ClassCastException if the host is not a FragmentActivity.
		context = (FragmentActivity) mainActivity;
		super.onAttach(mainActivity);
	}
}
