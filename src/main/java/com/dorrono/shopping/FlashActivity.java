/*
 * Lists flash-sale products in a paged grid under a fixed "Flash Sale" title, ordered by the sort
 * chosen in a spinner. GetTipsData posts start, limit, sort_type and the city saved in
 * "UserPrefs". Off the main thread it reads the products from the response's "flash" array into a
 * page, then appends that page to tips_list, which the ProductAdapter displays. Reaching the
 * grid's last cell requests the next page by adding limit to start, and a new sort choice empties
 * the list and reloads from offset 0. loadingMore blocks overlapping scroll requests, and the
 * latest field lets only the most recent task change the list.
 */
package com.dorrono.shopping;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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

//list of all flash sale product
public class FlashActivity extends Activity implements MyListener,
		AdapterView.OnItemSelectedListener,PreferencesInterface {
	private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;
	private ArrayList<ProductModel> tips_list;
	private ProductAdapter myadapter;
	/**
	 * Offset and size of the page being requested: pages run 0, 10, 20 while the scroll listener
	 * advances start, and a failed page rolls start back by limit.
	 */
	private int start = 0, limit = 10;
	private boolean loadingMore = false;
	private String end = "no";
	private ProgressBar load;
	private String sort_type = "today";
	private TextView data_error;
	private Spinner sp1;
	private String cat_id, cat_title;
	/**
	 * The spinner reports one selection when it is first laid out; counting the calls lets
	 * onItemSelected ignore that first one.
	 */
	private int check = 0;
	// The page task started last; a page asked for before it is dropped.
	private GetTipsData latest;
	private GridView gridview;
	private SharedPreferences sharedpreferences;
	private View loadMoreView;
	private String city;
	ActionBar ab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		sharedpreferences = getSharedPreferences("UserPrefs",Context.MODE_PRIVATE);
		if (sharedpreferences.contains("city")) {
			// city stays null when none has been saved, and that value goes into each page
			// request.
			city = sharedpreferences.getString("city", "");
		}
		ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Flash Sale");
		
		load = (ProgressBar) findViewById(R.id.progressBarProductList);
		data_error = (TextView) findViewById(R.id.textViewDataError);
		sp1 = (Spinner) findViewById(R.id.spinnerProduct);
		sp1.setOnItemSelectedListener(this);
		tips_list = new ArrayList<ProductModel>();
		gridview = (GridView) findViewById(R.id.gridViewProducts);
		// execute calls onPreExecute at once, setting loadingMore and latest before the scroll
		// listener is attached, so the listener's first callback on the empty grid does not start
		// another page.
		if(CheckConnection.isConnected(FlashActivity.this)){
			new GetTipsData().execute();
		}
		myadapter = new ProductAdapter(this,R.layout.product_list_item,tips_list);
		gridview.setAdapter(myadapter);
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
				}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Example: with 10 items, firstVisibleItem 6 and 4 visible give 10, the end is
				// reached, and start moves from 0 to 10 for the next request.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// load the next page once the end of the grid is reached
				if ((lastInScreen == totalItemCount) && !(loadingMore)) {

					if(CheckConnection.isConnected(FlashActivity.this)){
						// The offset is raised before execute because doInBackground reads start
						// when it runs.
						start = start + limit;
						new GetTipsData().execute();
					}
					
				}
			}
		});

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,long arg3) {
		check++;
		// skip the selection made when the spinner is first laid out
		if (check > 1) {
			// Only the five known labels change sort_type; any other label reloads with the
			// previous order.
			String s = parent.getItemAtPosition(position).toString();
			if (s.equals("Today's Deal")) {
				sort_type = "today";

			} else if (s.equals("Discount (Highest)")) {
				sort_type = "dhigh";
			} else if (s.equals("Discount (Lowest)")) {
				sort_type = "dlow";
			} else if (s.equals("Price (Low > High)")) {
				sort_type = "plow";
			} else if (s.equals("Price (High > Low)")) {
				sort_type = "phigh";
			}
			// The reload restarts at offset 0; because the new task replaces latest, a page still
			// in flight for the old order is discarded when it returns.
			tips_list.clear();
			start = 0;
			limit = 10;
			if(CheckConnection.isConnected(FlashActivity.this)){
				new GetTipsData().execute();
			}
			
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// get flash sale products
		class GetTipsData extends AsyncTask<String, Void, Boolean> {
			ProgressDialog dialog;
			// Filled on the worker thread, shown on the main thread.
			private final ArrayList<ProductModel> page = new ArrayList<ProductModel>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// While loadingMore is true, onScroll starts no other page; it is cleared once
				// a non-empty page or a failure has come back.
				loadingMore = true;
				// Marking this task as latest makes the onPostExecute of every earlier task return
				// without touching the list.
				latest = this;
			}

			@Override
			protected Boolean doInBackground(String... args) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("start", String.valueOf(start)));
				params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
				params.add(new BasicNameValuePair("sort_type", sort_type));
				params.add(new BasicNameValuePair("city", city));
				try {

					JSONObject json = jParser.makeHttpRequest("http://shop.example/android/get_flash","POST", params);
					Log.d("All Products: ", json.toString());
					// The products come under "flash"; a missing key or field throws, and the task
					// returns false and its page is dropped.
					vjsonArray = json.getJSONArray("flash");
					// An empty flash array just yields an empty page, which onPostExecute uses to
					// stop paging.
					if (vjsonArray.length() != 0) {

						for (int i = 0; i < vjsonArray.length(); i++) {
							JSONObject c = vjsonArray.getJSONObject(i);
							ProductModel todaytips = new ProductModel();
							
							todaytips.setPro_id(c.getString("id"));
							todaytips.setPro_image(c.getString("image_path"));
							todaytips.setPro_title(c.getString("p_name"));
							todaytips.setPro_mrp(c.getString("discount_price"));
							todaytips.setP_qty(c.getString("p_qty"));
							todaytips.setP_color(c.getString("p_color"));
							todaytips.setCat_name(c.getString("cat_name"));
							todaytips.setCoupon_code(c.getString("coupon_code"));
							todaytips.setOffers(c.getString("offers"));
							todaytips.setOther_details(c.getString("other_details"));
							todaytips.setP_desc(c.getString("p_description"));
							todaytips.setShort_desc(c.getString("short_desc"));
							todaytips.setP_size(c.getString("p_size"));
							todaytips.setV_id(c.getString("vendor_id"));
							page.add(todaytips);

						}
					}
				} catch (Exception e) {
					// A network error, a null response failing at toString, or a malformed item
					// all end here, and the whole page is dropped.
					e.printStackTrace();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Only the task started last may update the list and the flags.
				if (latest != this) {
					return;
				}
				load.setVisibility(View.GONE);
				if (result) {
					tips_list.addAll(page);
					myadapter.notifyDataSetChanged();
					// An empty page leaves loadingMore set, so paging stops at the end.
					loadingMore = page.isEmpty();
				} else {
					// The failed page is asked for again at the next scroll.
					start -= limit;
					// Example: start went from 10 to 20 for a page that failed; it returns to 10,
					// so the next scroll adds 10 again and asks for offset 20.
					loadingMore = false;
				}
				// The error text appears only when the list is still empty, so a failed later page
				// keeps the items already shown.
				if (tips_list.isEmpty())
					data_error.setVisibility(View.VISIBLE);
			}
		}
	// go back press button
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result ;
		 
		switch (item.getItemId())
		{
		  // The up arrow enabled in onCreate takes the same back path as the hardware key.
		  case android.R.id.home:
			  
			  onBackPressed();
			  result = true;
			  break;
		  default:
			  result = super.onOptionsItemSelected(item);
			  break;
		}
		return result;
	}

	// go back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// onBackPressed is called for the back key, and the event then still reaches the default
		// onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
