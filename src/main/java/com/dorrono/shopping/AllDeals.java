/*
 * Shows a paged, sortable grid of deals fetched from a server as JSON. onCreateView builds the
 * grid and starts the first page load, the scroll listener asks for the next page when the last
 * item comes into view, and a spinner selection resets paging and reloads with a new sort key.
 * Each GetTipsData task reads the shared start, limit and sort_type fields on its worker thread,
 * fills its own page list, and appends it to tips_list on the main thread only if it is still the
 * latest task. The loadingMore flag keeps scroll events from starting a second load while one is
 * running.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class AllDeals extends Fragment implements MyListener,
AdapterView.OnItemSelectedListener {
	private ProgressBar load;
	private View rootView;
	private GridView gridview;
	private ProductAdapter myadapter;
	private ArrayList<ProductModel> tips_list;
	private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;

	/**
	 * Paging window sent to the server: start is the offset of the next page and limit its size,
	 * so with limit 10 the third page is asked for with start 20.
	 */
	private int start = 0, limit = 10;
	private View loadMoreView;
	/**
	 * True while a page task runs or after an empty page; the scroll listener starts no load while
	 * it is set.
	 */
	boolean loadingMore = false;
	private String end = "no";
	private FragmentActivity myContext;
	private Spinner sp1;
	private String sort_type;

	private String cat_id;

	/**
	 * Counts spinner callbacks so that the first one does not reload the list.
	 */
	private int check = 0;
	// The page task started last; a page asked for before it is dropped.
	private GetTipsData latest;

	public AllDeals() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a connection only the offline layout is inflated, and none of the grid views or
		// listeners below are set up.
		if (CheckConnection.isConnected(getActivity())) {

			rootView = inflater.inflate(R.layout.activity_product, container,
					false);
			load = (ProgressBar) rootView
					.findViewById(R.id.progressBarProductList);

			sp1 = (Spinner) rootView.findViewById(R.id.spinnerProduct);
			sp1.setOnItemSelectedListener(this); // Set Listener

			tips_list = new ArrayList<ProductModel>();
			if (CheckConnection.isConnected(getActivity())) {
				// execute runs onPreExecute at once on this thread, so loadingMore is already true
				// before the grid first reports a scroll with zero items.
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
					// Index just past the last visible item; it equals totalItemCount when the
					// last row is on screen, e.g. first 6 plus 6 visible gives 12 of 12 items.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if ((lastInScreen == totalItemCount) && !(loadingMore)) {

						// Load more deals from here
						if (CheckConnection.isConnected(getActivity())) {
							// The offset is advanced before the task starts because doInBackground
							// reads start when it runs; from start 10 with limit 10 the request is
							// for start 20.
							start = start + limit;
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
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		check++;
		// The first callback is skipped, so only later selections reset and reload the grid.
		if (check > 1) {
			// On selecting a spinner item
			String item = parent.getItemAtPosition(position).toString();

			// Maps the shown label to the sort key sent to the server; a label not matched here
			// keeps the previous sort_type.
			if (item.equals("Today's Deal")) {
				sort_type = "today";
			} else if (item.equals("Discount (Highest)")) {
				sort_type = "dhigh";
			} else if (item.equals("Discount (Lowest)")) {
				sort_type = "dlow";
			} else if (item.equals("Price (Low > High)")) {
				sort_type = "plow";
			} else if (item.equals("Price (High > Low)")) {
				sort_type = "phigh";
			}
			// Old items leave the list now, but the adapter is only notified once the new page
			// arrives; the reset offset makes the request start again at the first page.
			tips_list.clear();
			start = 0;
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
	 * Returns the position of the first item whose text matches val ignoring case, or 0 when none
	 * does.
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

	class GetTipsData extends AsyncTask<String, Void, Boolean> {

		ProgressDialog dialog;
		// Filled on the worker thread, shown on the main thread.
		private final ArrayList<ProductModel> page = new ArrayList<ProductModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingMore = true;
			// Marks this as the newest task, so onPostExecute of any earlier task discards its
			// page.
			latest = this;

		}

		@Override
		protected Boolean doInBackground(String... urls) {
			Boolean b;

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			
			params.add(new BasicNameValuePair("sort_type", sort_type));

			try {
				JSONObject json = jParser.makeHttpRequest(
						"http://shop.example/android/get_all_deals", "POST", params);
				Log.d("All Products: ", json.toString());

				vjsonArray = json.getJSONArray("details");

				// An empty details array marks the end of the list; the empty page then leaves
				// loadingMore set.
				if (vjsonArray.length() != 0) {
					for (int i = 0; i < vjsonArray.length(); i++) {
						JSONObject c = vjsonArray.getJSONObject(i);

						ProductModel model = new ProductModel();

						// Storing each json item in variable
						model.setPro_id(c.getString("id"));
						model.setPro_image(c.getString("image_path"));
						model.setPro_title(c.getString("p_name"));
						model.setPro_mrp(c.getString("discount_price"));
						model.setP_qty(c.getString("p_qty"));
						model.setP_color(c.getString("p_color"));
						model.setCat_name(c.getString("cat_name"));
						model.setCoupon_code(c.getString("coupon_code"));
						model.setOffers(c.getString("offers"));
						model.setOther_details(c.getString("other_details"));
						model.setP_desc(c.getString("p_description"));
						model.setShort_desc(c.getString("short_desc"));
						model.setP_size(c.getString("p_size"));
						model.setV_id(c.getString("vendor_id"));

						// Models go into the task's own list rather than tips_list, so the
						// adapter's list changes only on the main thread.
						page.add(model);

					}
				} else {
					end = "yes";
				}

				b = true;

			} catch (Exception e) {
				// Any exception in the request or parsing returns false; models parsed before it
				// stay in page, which onPostExecute does not add on failure.
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A superseded task returns without touching the grid or the paging state.
			if (latest != this) {
				return;
			}
			// Hides the progress bar shown for the first load; later calls leave it hidden.
			load.setVisibility(View.GONE);

			if (result.booleanValue()) {
				tips_list.addAll(page);
				// data set change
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

}
