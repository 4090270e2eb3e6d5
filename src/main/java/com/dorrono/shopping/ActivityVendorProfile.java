/*
 * Shows a vendor's profile page. GetVendorData posts the vendor id from the "id" intent extra and
 * fills the address lines and the action-bar title. GetVendorProduct posts paging and sort
 * parameters and appends each page to tips_list, which backs the grid adapter. RequestImgTask
 * fetches promotions for a ViewPager slider that advances itself through a Handler. A spinner
 * choice resets paging and reloads the grid, and reaching the grid's end loads the next page. The
 * tasks share activity fields such as start, limit, sort_type, loadingMore, latest and products.
 */
package com.dorrono.shopping;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.dorrono.adapter.ProductAdapter;
import com.dorrono.adapter.VendorProfileSlider;
import com.dorrono.json.GetJSONObject;
import com.dorrono.json.JsonReaderV;
import com.dorrono.model.ProductModel;
import com.dorrono.model.PromotionModel;
import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.CirclePageIndicator;
import com.dorrono.utility.GridViewScrollable;
import com.dorrono.utility.JSONParser;
import com.dorrono.utility.PageIndicator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVendorProfile extends FragmentActivity implements
		MyListener, AdapterView.OnItemSelectedListener {
	/**
	 * Shared by GetVendorData and GetVendorProduct, which can run at the same time.
	 */
	private JSONParser jParser = new JSONParser();
	/**
	 * Holds the vendor array from get_vendor_details, not product rows.
	 */
	private JSONArray product = null;
	/**
	 * The details array of the product page read last, written on a worker thread.
	 */
	private JSONArray vjsonArray = null;
	private String org_name;
	private String type;
	private String image;
	private String mobile;
	private String phone;
	private String email;
	private String addr_line1;
	private String area;
	private String city;
	private String state;
	private String zip_code;
	private String latitude;
	private String longitude;
	private Spinner sp1;
	private TextView t_addr, t_city;
	private GetVendorData v_data;
	private GetVendorProduct v_product;
	private ArrayList<ProductModel> tips_list;
	private ProductAdapter myadapter;
	private GridViewScrollable gridview;
	/**
	 * Sent as "id" for vendor details, as "v_id" for products and as "vid" in the promotions URL.
	 */
	private String v_id;
	/**
	 * Offset of the page asked for last; limit is the page size, set back to 10 on each sort.
	 */
	private int start = 0;
	private int limit = 10;
	ActionBar ab;
	/**
	 * Gate for the scroll loader. GetVendorProduct sets it and clears it only after a non-empty
	 * page or a failure, so an empty page stops further scroll loads.
	 */
	boolean loadingMore = false;
	// The product task started last; a page asked for before it is dropped.
	private GetVendorProduct latest;
	private View loadMoreView;
	/**
	 * GetVendorProduct sets this to "yes" when a page comes back empty.
	 */
	private String end = "no";
	private GoogleMap googleMap;
	private ViewPager mViewPager;
	/**
	 * Gap between automatic slides; the 10000 ms value below is the pause after the user lifts a
	 * finger.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 5000;
	/**
	 * Set by a drag, which stops the slide Runnable from posting itself again; cleared on
	 * ACTION_UP.
	 */
	boolean stopSliding = false;
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
	private Runnable animateViewPager;
	private Handler handler;
	PageIndicator mIndicator;
	FragmentActivity activity;
	RequestImgTask task;
	String message;
	/**
	 * Null means promotions haven't been fetched, which onResume uses to choose between fetching
	 * and rebuilding the slider.
	 */
	List<PromotionModel> products;
	String url;
	/**
	 * The default matches the "Discount (Highest)" label.
	 */
	private String sort_type = "dhigh";
	private int check = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_page);
		// Must run before the listeners below, because it assigns mIndicator and mViewPager.
		setUpViews();
		ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		activity = this;
		v_id = getIntent().getStringExtra("id");

		sp1 = (Spinner) findViewById(R.id.spinnerProduct);
		sp1.setOnItemSelectedListener(this);

		// Vendor details load only if a connection exists here; nothing retries them later.
		if (CheckConnection.isConnected(this)) {
			v_data = new GetVendorData();
			v_data.execute();
		}

		// Built here so that sendRequest, called from onResume after onCreate, has it.
		url = "http://shop.example/android/get_vendor_promotions" + "?vid="
				+ v_id;

		tips_list = new ArrayList<ProductModel>();
		gridview = (GridViewScrollable) findViewById(R.id.gridViewProducts);
		gridview.setExpanded(true);
		// The adapter is given tips_list itself, so later clear and addAll calls followed by
		// notifyDataSetChanged update the grid.
		myadapter = new ProductAdapter(this, R.layout.product_list_item,
				tips_list);
		gridview.setAdapter(myadapter);

		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Example: first visible 6 and 4 visible out of 10 gives 10, which equals the
				// total and triggers a load.
				int lastInScreen = firstVisibleItem
						+ visibleItemCount;

				// Load the next page once the end of the grid is visible
				if (lastInScreen == totalItemCount) {

					if (!loadingMore) {
						// Advanced before the task starts because the task takes start when it
						// is created. The first scroll load after a sort therefore asks
						// for start=10.
						if (CheckConnection.isConnected(ActivityVendorProfile.this)) {
							start = start + limit;
							v_product = new GetVendorProduct();
							v_product.execute();

						}
					}
				}

			}
		});

		mIndicator.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the parent view from taking the gesture, so swipes reach the pager.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// With no promotions there is nothing to restart.
					if (products == null || products.size() == 0) {
						break;
					}
					stopSliding = false;
					final int size = products.size();
					if (handler != null) {
						// Clears the pending slide, then builds a fresh Handler and Runnable and
						// resumes sliding after the longer 10000 ms pause.
						handler.removeCallbacks(animateViewPager);
					}
					runnable(size);
					handler.postDelayed(animateViewPager,
							ANIM_VIEWPAGER_DELAY_USER_VIEW);
					break;

				case MotionEvent.ACTION_MOVE:
					// Only the first MOVE of a drag removes callbacks; stopSliding also stops a
					// run that is already under way from posting again.
					if (handler != null && !stopSliding) {
						stopSliding = true;
						handler.removeCallbacks(animateViewPager);
					}
					break;
				}
				// Returns false so the pager still handles the touch itself.
				return false;
			}
		});

	}

	/**
	 * Replaces handler with a new one and builds a Runnable that moves one page ahead, wrapping
	 * from size-1 to 0, and posts itself again after ANIM_VIEWPAGER_DELAY while stopSliding is
	 * false. Callers must post it the first time. With size 3 the pages go 0, 1, 2, 0.
	 */
	public void runnable(final int size) {
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				if (!stopSliding) {
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(
								mViewPager.getCurrentItem() + 1, true);
					}
					handler.postDelayed(animateViewPager,
							ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}

	private void setUpViews() {
		t_addr = (TextView) findViewById(R.id.textViewVProfileAdd);
		t_city = (TextView) findViewById(R.id.textViewVProfileCity);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		sp1 = (Spinner) findViewById(R.id.spinnerProduct);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Labels must match exactly; any other label keeps the previous sort_type.
		String selected_product = parent.getItemAtPosition(position)
				.toString();
		if (selected_product.equals("Today's Deal")) {
			sort_type = "today";
		} else if (selected_product.equals("Discount (Highest)")) {
			sort_type = "dhigh";
		} else if (selected_product.equals("Discount (Lowest)")) {
			sort_type = "dlow";
		} else if (selected_product.equals("Price (Low > High)")) {
			sort_type = "plow";
		} else if (selected_product.equals("Price (High > Low)")) {
			sort_type = "phigh";
		}

		tips_list.clear();
		// The new task takes from=0 and becomes latest in onPreExecute, so an older page still in
		// flight is dropped. A Spinner also reports its initial selection, which loads the first
		// page.
		start = 0;
		limit = 10;
		if (CheckConnection.isConnected(this)) {
			v_product = new GetVendorProduct();
			v_product.execute();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}

	}

	/**
	 * The back key is consumed here and routed through onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the vendor's contact and location fields into activity fields on a worker thread, then
	 * shows them on the main thread.
	 */
	private class GetVendorData extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Always returns null; onPostExecute ignores the result.
		 */
		protected Boolean doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", v_id));

			JSONObject json = jParser.makeHttpRequest(
					"http://shop.example/android/get_vendor_details", "POST",
					params);

			// String.valueOf lets a null response be logged; the getJSONArray call below then
			// throws, and the catch handles it.
			Log.d("All Products: ", String.valueOf(json));

			try {
				// If several vendor objects arrive, the last one's values win. On an exception,
				// fields read before the failure keep their values.
				product = json.getJSONArray("vendor");

				for (int i = 0; i < product.length(); i++) {
					JSONObject c = product.getJSONObject(i);
					org_name = c.getString("org_name");

					type = c.getString("type");
					image = c.getString("image");
					mobile = c.getString("mobile");
					phone = c.getString("phone");
					email = c.getString("email");
					addr_line1 = c.getString("addr_line1");
					area = c.getString("area");
					city = c.getString("city");
					state = c.getString("state");
					zip_code = c.getString("zip_code");
					latitude = c.getString("latitude");
					longitude = c.getString("longitude");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Concatenation turns unset fields into text, so with addr_line1 and area both null the
		 * first line reads "null,null".
		 */
		protected void onPostExecute(Boolean result) {
			try {
				t_addr.setText(addr_line1 + "," + area);
				t_city.setText(city + "," + state);
				ab.setTitle(org_name);

			} catch (Exception e) {
			}

		}

	}

	/**
	 * Loads one page of the vendor's products. The offset is fixed when the task is created and
	 * the rows are gathered privately, so only the newest task changes the grid.
	 */
	class GetVendorProduct extends AsyncTask<String, Void, Boolean> {

		ProgressDialog dialog;
		// Taken on the main thread, before a sort can reset start under a waiting task.
		private final int from = start;
		// Filled on the worker thread, shown on the main thread.
		private final ArrayList<ProductModel> page = new ArrayList<ProductModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread during execute(), so the flag is already set
			// when the next onScroll arrives.
			loadingMore = true;
			latest = this;
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String
					.valueOf(from)));
			params.add(new BasicNameValuePair("limit", String
					.valueOf(limit)));
			params.add(new BasicNameValuePair("v_id", v_id));
			params.add(new BasicNameValuePair("sort_type", sort_type));
			// The city filter is always sent empty.
			params.add(new BasicNameValuePair("city", ""));

			try {
				JSONObject json = jParser.makeHttpRequest(
						"http://shop.example/android/get_v_products",
						"POST", params);

				// A null response throws here and ends in the catch, which returns false.
				Log.d("All Products: ", json.toString());

				vjsonArray = json.getJSONArray("details");

				if (vjsonArray.length() != 0) {

					for (int i = 0; i < vjsonArray.length(); i++) {

						JSONObject c = vjsonArray.getJSONObject(i);

						ProductModel mymodel = new ProductModel();
						mymodel.setPro_id(c.getString("id"));
						mymodel.setPro_image(c.getString("image_path"));
						mymodel.setPro_title(c.getString("p_name"));
						mymodel.setPro_mrp(c.getString("discount_price"));
						mymodel.setP_qty(c.getString("p_qty"));
						mymodel.setP_color(c.getString("p_color"));
						mymodel.setCat_name(c.getString("cat_name"));
						mymodel.setCoupon_code(c.getString("coupon_code"));
						mymodel.setOffers(c.getString("offers"));
						mymodel.setOther_details(c.getString("other_details"));
						mymodel.setP_desc(c.getString("p_description"));
						mymodel.setShort_desc(c.getString("short_desc"));
						mymodel.setP_size(c.getString("p_size"));
						mymodel.setV_id(c.getString("vendor_id"));

						page.add(mymodel);

					}

				} else {
					// No more products: loadingMore stays set so paging stops
					end = "yes";
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A stale task neither adds rows nor touches loadingMore.
			if (latest != this) {
				return;
			}
			if (result) {
				tips_list.addAll(page);
				myadapter.notifyDataSetChanged();
				// Ten rows leave it false so scrolling can load more; zero rows leave it true.
				loadingMore = page.isEmpty();
			} else {
				// The failed page is asked for again at the next scroll.
				start -= limit;
				// If a sort load from 0 fails, start becomes -10, and the next scroll asks for 0
				// again.
				loadingMore = false;
			}
		}

	}

	@Override
	public void onResume() {
		// Fetches promotions once; later resumes rebuild the slider from the list already held.
		if (products == null) {
			sendRequest();
		} else {
			mViewPager.setAdapter(new VendorProfileSlider(activity, products,
					this));
			mIndicator.setViewPager(mViewPager);
			runnable(products.size());
			// handler is not null here because runnable has just created it.
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute. products may already
		// have been assigned in doInBackground, and the next onResume then builds the slider from
		// it.
		if (task != null) {
			task.cancel(true);
		}
		if (handler != null) {
			handler.removeCallbacks(animateViewPager);
		}
		super.onPause();
	}

	private void sendRequest() {
		if (CheckConnection.isConnected(activity)) {
			task = new RequestImgTask(activity);
			task.execute(url);
		} else {
			// Only message is set; products stays null, so the next onResume tries again.
			message = "No internet connectivity";
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Fetches the promotion list and, if it isn't empty, binds it to the pager and starts
	 * auto-sliding. The activity is held through a weak reference.
	 */
	private class RequestImgTask extends
			AsyncTask<String, Void, List<PromotionModel>> {
		private final WeakReference<Activity> activityWeakRef;
		Throwable error;

		public RequestImgTask(Activity context) {
			this.activityWeakRef = new WeakReference<Activity>(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PromotionModel> doInBackground(String... urls) {
			try {
				// getJsonObject turns any exception into null, which skips parsing.
				JSONObject jsonObject = getJsonObject(urls[0]);
				if (jsonObject != null) {
					// A success value of 1 sends the object to JsonReaderV.getHome; any other
					// value stores the "promo" text in message.
					if (jsonObject.getInt("success") == 1) {
						if (jsonObject != null) {
							products =  JsonReaderV.getHome(jsonObject);
						} else {
							message = jsonObject.getString("promo");
						}
					} else {
						message = jsonObject.getString("promo");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the shared field, so a failed fetch returns whatever it held, which is null
			// on the first fetch.
			return products;
		}
		
		
		public JSONObject getJsonObject(String jsonUrl) {
			JSONObject jsonObject = null;
			try {
				jsonObject = GetJSONObject.getJSONObject(jsonUrl);
			} catch (Exception e) {
			}
			return jsonObject;
		}
		
		

		@Override
		protected void onPostExecute(List<PromotionModel> result) {
			super.onPostExecute(result);
			// No UI work is done once the activity is finishing.
			if (activityWeakRef != null && !activityWeakRef.get().isFinishing()) {
				if (error != null && error instanceof IOException) {
					message = "Timeout";
				} else if (error != null) {
					message = "Error";
				} else {
					products = result;
					if (result != null) {

						// An empty list leaves the pager without an adapter and without
						// auto-sliding.
						if (products != null
								&& products.size() != 0) {

							mViewPager
									.setAdapter(new VendorProfileSlider(
											activity,
											products, ActivityVendorProfile.this));
							mIndicator.setViewPager(mViewPager);
							runnable(products.size());
							handler.postDelayed(animateViewPager,
									ANIM_VIEWPAGER_DELAY);

						}
					}
				}
			}
		}
	}

	/**
	 * Each callback is empty, so page changes don't change the auto-slide timing.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}
}
