/*
 * Shows a scrolling grid of products fetched from the server page by page. The list is sorted by
 * the spinner's choice and filtered by the city saved in shared preferences. onCreateView starts
 * the first page and attaches a scroll listener that asks for the next page whenever the grid's
 * end is visible and no page is loading. Choosing a new sort clears the list and starts again from
 * the first page. Each GetTipsData task reads start, limit, sort_type and city when it runs,
 * builds its own page off the main thread, and appends it only if it is still the latest task.
 * loadingMore holds back scroll-driven requests while one is pending.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.dorrono.adapter.ProductAdapter;
import com.dorrono.model.ProductModel;
import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotDeals extends Fragment implements MyListener,
		AdapterView.OnItemSelectedListener, PreferencesInterface {

	private ArrayList<ProductModel> tips_list;
	private GridView gridview;
	private ProductAdapter myadapter;
	private ProgressBar load;
	private View rootView;
	private FragmentActivity myContext;
	private String cat_id;
	SharedPreferences sharedpreferences;
	private String city;

	private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;
	private int start = 0;
	private int limit = 10;
	boolean loadingMore = false;
	private View loadMoreView;
	private String end = "no";
	private String sort_type = "today";
	private Spinner sp1;
	private int check = 0;
	// The page task started last; a page asked for before it is dropped.
	private GetTipsData latest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no connection the offline layout is shown, and no list, grid, spinner or task is
		// set up.
		if (CheckConnection.isConnected(getActivity())) {
			rootView = inflater
					.inflate(R.layout.activity_product, container, false);
			load = (ProgressBar) rootView
					.findViewById(R.id.progressBarProductList);

			sharedpreferences = getActivity().getSharedPreferences("UserPrefs",
					Context.MODE_PRIVATE);
			if (sharedpreferences.contains("city")) {
				// Left null when no city is stored; it is still sent as the "city" parameter.
				city = sharedpreferences.getString("city", "");

			}
			sp1 = (Spinner) rootView.findViewById(R.id.spinnerProduct);
			sp1.setOnItemSelectedListener(this);

			tips_list = new ArrayList<ProductModel>();
			if (CheckConnection.isConnected(getActivity())) {
				// execute runs onPreExecute at once on this thread, so loadingMore is already true
				// when the scroll listener is attached and sees the empty grid.
				new GetTipsData().execute();
			}

			gridview = (GridView) rootView.findViewById(R.id.gridViewProducts);
			myadapter = new ProductAdapter(getActivity(),
					R.layout.product_list_item, tips_list);
			gridview.setAdapter(myadapter);
			gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// Example: with items 5 to 9 visible out of 10, lastInScreen is 5 + 5 = 10,
					// equal to the total, so start moves from 0 to 10 and the next page is
					// requested.
					int lastInScreen = firstVisibleItem + visibleItemCount;

					// Load the next page once the end of the grid is visible.
					if ((lastInScreen == totalItemCount) && !(loadingMore)) {
						if (CheckConnection.isConnected(getActivity())) {
							// start is advanced before the task runs because doInBackground reads
							// it from the field; onPostExecute takes it back if the page fails.
							start += limit;
							new GetTipsData().execute();
						}

					}

				}

			});

		} else {
			rootView = inflater.inflate(R.layout.fragment_offline, container,
					false);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	class GetTipsData extends AsyncTask<String, Void, Boolean> {

		ProgressDialog dialog;
		// Filled on the worker thread, shown on the main thread.
		private final ArrayList<ProductModel> page = new ArrayList<ProductModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingMore = true;
			// Marking itself latest here, on the main thread, makes any task started earlier
			// discard its result.
			latest = this;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			params.add(new BasicNameValuePair("cat_id", "0"));
			params.add(new BasicNameValuePair("sort_type", sort_type));
			params.add(new BasicNameValuePair("city", city));

			try {

				JSONObject json = jParser
						.makeHttpRequest(
								"http://shopping.example/android/get_data_categoty_wise",
								"POST", params);

				Log.d("All Products: ", json.toString());

				// A reply without a "details" array throws, and the task reports false.
				vjsonArray = json.getJSONArray("details");

				if (vjsonArray.length() != 0) {
					for (int i = 0; i < vjsonArray.length(); i++) {
						JSONObject object = vjsonArray.getJSONObject(i);

						ProductModel tipObj = new ProductModel();

						tipObj.setPro_id(object.getString("id"));
						tipObj.setPro_image(object.getString("image_path"));
						tipObj.setPro_title(object.getString("p_name"));
						// The "discount_price" field, not "p_price", fills the model's MRP slot.
						tipObj.setPro_mrp(object.getString("discount_price"));
						tipObj.setP_qty(object.getString("p_qty"));
						tipObj.setP_color(object.getString("p_color"));
						tipObj.setCat_name(object.getString("cat_name"));
						tipObj.setCoupon_code(object.getString("coupon_code"));
						tipObj.setOffers(object.getString("offers"));
						tipObj.setOther_details(object
								.getString("other_details"));
						tipObj.setP_desc(object.getString("p_description"));
						tipObj.setShort_desc(object.getString("short_desc"));
						tipObj.setP_size(object.getString("p_size"));
						tipObj.setV_id(object.getString("vendor_id"));
						page.add(tipObj);

					}

				} else {

					end = "yes";
				}

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (latest != this) {
				return;
			}
			// The progress bar only matters for the first page; it is hidden after any current
			// result.
			load.setVisibility(View.GONE);

			if (result) {
				// Appending keeps earlier pages; only a sort change clears the list.
				tips_list.addAll(page);
				myadapter.notifyDataSetChanged();
				// An empty page leaves loadingMore set, so paging stops at the end.
				loadingMore = page.isEmpty();
			} else {
				// The failed page is asked for again at the next scroll.
				start -= limit;
				loadingMore = false;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Counts every selection so that the first one can be told apart.
		check++;

		// Ignore the selection event fired when the spinner is first set up.
		if (check > 1) {
			String itemName = parent.getItemAtPosition(position).toString();

			// Names not listed here keep the previous sort_type but still reload from the first
			// page.
			if (itemName.equals("Today's Deal")) {
				sort_type = "today";
			} else if (itemName.equals("Discount (Highest)")) {
				sort_type = "dhigh";
			} else if (itemName.equals("Discount (Lowest)")) {

				sort_type = "dlow";
			} else if (itemName.equals("Price (Low > High)")) {

				sort_type = "plow";
			} else if (itemName.equals("Price (High > Low)")) {

				sort_type = "phigh";
			}
			// Clearing before the new task starts, together with the latest check, keeps pages of
			// the old sort out of the list.
			tips_list.clear();
			start = 0;
			// limit is assigned only here and at its declaration, so the first page after a sort
			// change holds up to 10 items.
			limit = 10;
			if (CheckConnection.isConnected(getActivity())) {
				new GetTipsData().execute();
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Returns the position of the first item whose text equals val ignoring case, or 0 when none
	 * does, so a miss looks like a match at position 0.
	 */
	private int getIndex(Spinner sp, String val) {
		int index = 0;
		for (int i = 0; i < sp.getCount(); i++) {
			if (sp.getItemAtPosition(i).toString().equalsIgnoreCase(val)) {
				index = i;
				break;

			}
		}
		return index;
	}

}
