/*
 * Shows one category's products in a paged grid that loads more as the user scrolls and starts
 * again from the first page when the sort choice changes. onCreate reads the saved city and the
 * category id from the launching intent, then starts GetCategoryName. Only that task's
 * onPostExecute calls next(), which wires the views and starts the first GetTipsData. Each
 * GetTipsData posts start, limit, cat_id, sort_type and city, parses the reply on a worker thread
 * into its own page list, and appends that list on the main thread. The scroll listener, the
 * spinner and the tasks share the start, loadingMore and latest fields, which decide which page is
 * requested and which result is kept.
 */
package com.dorrono.shopping;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class ProductListActivity extends Activity implements MyListener, OnItemSelectedListener, PreferencesInterface{
	private GridView gridview;
	private ProgressBar load;
	private TextView data_error;
	private ArrayList<ProductModel> tips_list;
	private ProductAdapter myadapter;
	private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;
	/**
	 * start is the offset of the next page requested and limit is the page size; start grows by
	 * limit for each page loaded on scroll, e.g. 0, 10, 20.
	 */
	private int start = 0, limit = 10;
	/**
	 * Set while a page is in flight or after an empty page; while it is set the scroll listener
	 * starts no task.
	 */
	private boolean loadingMore = false;
	private String cat_id, end = "no", sort_type = "today", cat_title;
	private Spinner sp1;
	private View loadMoreView;
	private SharedPreferences sharedpreferences;
	private String city;
	/**
	 * Counts spinner selection callbacks so that the first one can be ignored.
	 */
	private int check=0;
	// The page task started last; a page asked for before it is dropped.
	private GetTipsData latest;
	ActionBar ab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);		
		sharedpreferences = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
		// Without a saved city, city stays null and is posted that way.
		if(sharedpreferences.contains("city")) {
			city = sharedpreferences.getString("city","");
		}
		Intent intent = getIntent();
		cat_id = intent.getStringExtra("id");
		// setting category name
		ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		// next() is reached only through this task, so without a connection at this point the grid
		// is never set up.
		if(CheckConnection.isConnected(ProductListActivity.this)) {
			new GetCategoryName().execute();
		}
	}
	
	public void next() {
		load = (ProgressBar)findViewById(R.id.progressBarProductList);
		data_error = (TextView)findViewById(R.id.textViewDataError);
		// spinner for filtering
		sp1 = (Spinner) findViewById(R.id.spinnerProduct);
		sp1.setOnItemSelectedListener(this);
		// Getting Tips Data
		tips_list = new ArrayList<ProductModel>();
		if(CheckConnection.isConnected(ProductListActivity.this)) {
			// execute() runs onPreExecute at once, so loadingMore is set before the scroll
			// listener below is attached and its first call on the empty grid (0 + 0 == 0) starts
			// no second request. onPostExecute runs on the main thread only after next() returns,
			// so myadapter exists by then.
			new GetTipsData().execute();
		}
		gridview = (GridView) findViewById(R.id.gridViewProducts);
		myadapter = new ProductAdapter(ProductListActivity.this, R.layout.product_list_item, tips_list);
        gridview.setAdapter(myadapter);          
        
		gridview.setOnScrollListener(new OnScrollListener() {
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        		int lastInScreen = firstVisibleItem + visibleItemCount;
        		// load the next page once the end of the grid is reached
        		if ((lastInScreen == totalItemCount) && !(loadingMore)) {
        			if(CheckConnection.isConnected(ProductListActivity.this)) {
        				start = start+limit;
        				new GetTipsData().execute();
        			}
        		}
        	}
        	@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	}
	class GetTipsData extends AsyncTask<String, Void, Boolean> {
		ProgressDialog dialog;
		// Filled on the worker thread, shown on the main thread.
		private final ArrayList<ProductModel> page = new ArrayList<ProductModel>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingMore = true;
			latest = this;
		}
		@Override
		protected Boolean doInBackground(String... f_url) {
			try {
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				// The worker thread reads start and the other fields when it runs, so they hold
				// the values set just before execute().
				params2.add(new BasicNameValuePair("start", start+""));
		        params2.add(new BasicNameValuePair("limit", limit+""));
		        params2.add(new BasicNameValuePair("cat_id", cat_id));
		        params2.add(new BasicNameValuePair("sort_type", sort_type));
		        params2.add(new BasicNameValuePair("city", city));
				JSONObject json = jParser.makeHttpRequest("http://shop.example/android/get_data_categoty_wise", "POST", params2);
				// Check your log cat for JSON reponse
	            Log.d("All Products: ", json.toString());
	            vjsonArray = json.getJSONArray("details");
	            // looping through All Products
				if(vjsonArray.length()!=0) {
			        for (int i = 0; i < vjsonArray.length(); i++) {
			            JSONObject c = vjsonArray.getJSONObject(i);
			            ProductModel mModel = new ProductModel();
			            mModel.setPro_id(c.getString("id"));
			            mModel.setPro_image(c.getString("image_path"));
			            mModel.setPro_title(c.getString("p_name"));			            
			            mModel.setPro_mrp(c.getString("discount_price"));
			            mModel.setP_qty(c.getString("p_qty"));
			            mModel.setP_color(c.getString("p_color"));
			            mModel.setCat_name(c.getString("cat_name"));
			            mModel.setCoupon_code(c.getString("coupon_code"));
			            mModel.setOffers(c.getString("offers"));
			            mModel.setOther_details(c.getString("other_details"));
			            mModel.setP_desc(c.getString("p_description"));
			            mModel.setShort_desc(c.getString("short_desc"));
			            mModel.setP_size(c.getString("p_size"));
			            mModel.setV_id(c.getString("vendor_id"));
			            // A missing field in any entry throws and fails the whole page; entries
			            // already in page are not shown, because onPostExecute checks result
			            // before appending.
			            page.add(mModel);
			        }
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
		    }
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// A task that is no longer the newest, for example one started before a sort change,
			// has its result dropped here and leaves start and loadingMore untouched.
			if(latest != this) {
				return;
			}
			load.setVisibility(View.GONE);
			if(result) {
				tips_list.addAll(page);
				myadapter.notifyDataSetChanged();
				// An empty page leaves loadingMore set, so paging stops at the end.
				loadingMore = page.isEmpty();
			} else {
				// The failed page is asked for again at the next scroll.
				start -= limit;
				loadingMore = false;
			}
			// Once made visible, data_error is not hidden again by this code.
			if(tips_list.isEmpty())
				data_error.setVisibility(View.VISIBLE);
		}
	}
	class GetCategoryName extends AsyncTask<String, Void, Boolean> {
		ProgressDialog dialog;	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... f_url) {
			try {
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("id", cat_id));				 
		        JSONObject json = jParser.makeHttpRequest("http://shop.example/android/get_category_name", "POST", params2);
				// Check your log cat for JSON reponse
	            Log.d("All Products: ", json.toString());
	            vjsonArray = json.getJSONArray("category");
				if(vjsonArray.length()!=0) {
			        for (int i = 0; i < vjsonArray.length(); i++) {
			            JSONObject c = vjsonArray.getJSONObject(i);			            
			            // When the array holds several entries, the last name is the one kept.
			            cat_title = c.getString("name");			            
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
		    }
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs whatever the result, so on failure the title is set from cat_title as it
			// stands, possibly null, and the grid is still set up.
			ab.setTitle(cat_title);
			next();
	    }
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,long arg3) {
		check++;
		// skip the initial selection made when the spinner is first laid out
		if(check>1) {
			String item = parent.getItemAtPosition(position).toString();
			// A label that matches none of the cases below keeps the previous sort_type.
			if(item.equals("Today's Deal"))
				sort_type = "today";
			else if(item.equals("Discount (Highest)"))
				sort_type = "dhigh";
			else if(item.equals("Discount (Lowest)"))
				sort_type = "dlow";
			else if(item.equals("Price (Low > High)"))
				sort_type = "plow";
			else if(item.equals("Price (High > Low)"))
				sort_type = "phigh";
			// Clearing the list and resetting start makes the new task fetch the first page.
			// Because that task becomes latest, a page still loading for the old sort is dropped.
			tips_list.clear();
			start = 0;
			limit = 10;
			if(CheckConnection.isConnected(ProductListActivity.this)) {
				new GetTipsData().execute();
			}
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}	
	@Override
	public void onBackPressed()  
	{
	    super.onBackPressed();	
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow enabled in onCreate is handled the same way as the back key.
	    case android.R.id.home:
	        onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
	        onBackPressed();
	    }
	    return super.onKeyDown(keyCode, event);
    }
}
