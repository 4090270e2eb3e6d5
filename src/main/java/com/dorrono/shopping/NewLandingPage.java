/*
 * Builds a shopping home screen with an auto-advancing promotion slider, a flash-sale banner with
 * an optional countdown, and horizontal rows of categories, hot products, flash products, products
 * of one category, and ads, each filled from a JSON endpoint by its own AsyncTask. onCreateView
 * binds the views, reads the stored city, and starts the flash status task and the category task.
 * The category task's onPostExecute calls addView, which builds the category row and then starts
 * the hot, flash, M and ad tasks, each of which builds its own row when it finishes. onResume
 * fetches the slides once and reuses them afterwards, while onPause and onDestroyView stop the
 * slider loop, the slide request and the timer. The tasks share jParser, vjsonArray and success,
 * and each row list is filled on a background thread and read on the UI thread in onPostExecute.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrono.adapter.CategoryAdapter;
import com.dorrono.adapter.LandingPageSlider;
import com.dorrono.json.GetJSONObject;
import com.dorrono.json.JsonReaderPromo;
import com.dorrono.model.CategoryModel;
import com.dorrono.model.ProductModel;
import com.dorrono.model.PromotionModel;
import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.CirclePageIndicator;
import com.dorrono.utility.GridViewScrollable;
import com.dorrono.utility.JSONParser;
import com.dorrono.utility.PageIndicator;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps two groups of state: the slider (products, handler, animateViewPager, stopSliding, task)
 * and the five row lists. Each row list is filled by one AsyncTask and turned into views by one
 * add method.
 */
@SuppressWarnings("deprecation")
public class NewLandingPage extends Fragment implements MyListener,
		PreferencesInterface {

	public static final String ARG_ITEM_ID = "home_fragment";
	/**
	 * Read from the UserPrefs preferences in onCreateView. It is sent as the city parameter of the
	 * hot, flash and M product requests and is appended to the promotion URL.
	 */
	private String city;
	private ImageView flashimage;
	private EditText search;
	private ViewPager mViewPager;
	/**
	 * The promo*ll containers receive the card views built for each row. myhot, myflash, mym and
	 * mymu are section wrappers that findViewById hides and the add methods show once their rows
	 * are filled.
	 */
	private LinearLayout why_image, promoll, promohotll, promoflashll,
			promomhll, promoadhll, flash, mymu, mym, myflash, myhot;
	private GridViewScrollable listview;
	String message;
	PageIndicator mIndicator;
	/**
	 * handler and animateViewPager are replaced together by every runnable call. removeCallbacks
	 * only cancels the Runnable currently stored here, so the old loop must be removed before
	 * runnable builds a new pair.
	 */
	private Handler handler;
	private Runnable animateViewPager;
	private CategoryAdapter myadapter;
	/**
	 * The gap between automatic page changes. After the user lifts a finger from the pager, the
	 * longer delay below is used once before the loop resumes at this pace.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 5000;
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;

	FragmentActivity activity;
	/**
	 * The promotion slides. The field is null until RequestImgTask assigns it, and onResume checks
	 * for null to decide whether to fetch the slides or rebuild the slider from the list it
	 * already holds.
	 */
	List<PromotionModel> products;
	private TextView timertext;
	private CountDownTimer countDownTimer;
	AlertDialog alertDialog;
	Button description;
	private ArrayList<CategoryModel> tips_list, ad_list;
	private ArrayList<ProductModel> top_hot_list, top_flash_list, top_m_list;
	// Creating JSON Parser instance
	private JSONParser jParser = new JSONParser();
	/**
	 * Every fetch task reassigns this field and reads it only inside its own doInBackground,
	 * straight after assigning it.
	 */
	private JSONArray vjsonArray = null;
	/**
	 * Set only by GetCatData and GetAdData, from the "success" field of the category response.
	 */
	private int success = 0;
	/**
	 * Set to true on the first drag over the pager and back to false when the finger lifts. While
	 * it is true, the slider Runnable neither changes the page nor posts itself again.
	 */
	boolean stopSliding = false;
	/**
	 * The running slide request. onPause cancels it.
	 */
	RequestImgTask task;
	long sec;
	/**
	 * Starts as a non-null value so that GetFlash.onPostExecute can call equals even when the
	 * request fails before assigning it. Any value other than "0" or "1" leaves the banner as it
	 * is.
	 */
	private String flash_status = "";
	String flash_image,url="";
	SharedPreferences sharedpreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because sendRequest, showAlertDialog and the slider adapter use this
		// reference rather than calling getActivity each time.
		activity = getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_home_promo,
				container, false);
		// This must run before the flash, mIndicator and mViewPager calls below, because those
		// fields stay null until it binds them.
		findViewById(view);
		// If no city is stored, city stays null and the URL below carries the text "null".
		sharedpreferences = getActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
		if (sharedpreferences.contains("city")) {
			city = sharedpreferences.getString("city", "");
		}
		url = "http://store.example/android/get_home_promotions?city="+city;
		search = (EditText) view.findViewById(R.id.editTextlandingSearch);
		flashimage = (ImageView) view.findViewById(R.id.flashimage);
		// Lifting a finger from the search box opens SearchFragment as an activity. Returning
		// false lets the EditText still handle the touch itself.
		search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final Intent myIntent = new Intent(getActivity(),
							SearchFragment.class);
					getActivity().startActivity(myIntent);

				}
				return false;
			}
		});
		// The banner stays hidden until GetFlash reports the status "1".
		flash.setVisibility(View.GONE);
		flash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent myIntent = new Intent(getActivity(),
						FlashActivity.class);
				getActivity().startActivity(myIntent);
			}
		});
		// The flash status is fetched only when a connection is available. Offline, the banner
		// stays hidden.
		if (CheckConnection.isConnected(getActivity())) {
			new GetFlash().execute();
		}
		// Both listeners are PageChangeListener instances, whose callbacks do nothing.
		mIndicator.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops a parent view from taking the pager's horizontal swipes. Because the
				// listener returns false, the pager itself still receives and handles the swipe.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The loop is restarted only when slides exist, because the wrap-around in
					// runnable needs the slide count.
					if (products != null && products.size() != 0) {
						stopSliding = false;
						// A tap without a drag leaves the running loop: stop it before the new one.
						if (handler != null) {
							handler.removeCallbacks(animateViewPager);
						}
						runnable(products.size());
						// Waits 10 s after a touch before the next automatic move. The Runnable
						// then reposts itself every 5 s.
						handler.postDelayed(animateViewPager,
								ANIM_VIEWPAGER_DELAY_USER_VIEW);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// Only the first MOVE of a drag removes the pending step. The stopSliding flag
					// keeps later MOVE events from repeating the removal.
					if (handler != null && stopSliding == false) {
						stopSliding = true;
						handler.removeCallbacks(animateViewPager);
					}
					break;
				}
				return false;
			}
		});
		Calendar cal = Calendar.getInstance();
		String d = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
				Locale.ENGLISH);
		// Day names are requested in English, so this comparison holds whatever the device locale
		// is. On any other day, no countdown is created.
		if (d.equals("Monday") || d.equals("Friday")) {
			Calendar cal1 = Calendar.getInstance();
			Date curr = cal1.getTime();
			// Formatting the current time as hour, minutes and AM/PM and then parsing it back
			// drops the date. date1 and date2 therefore fall on the same day, and their difference
			// is only the time of day. KK gives hours 00 to 11, with the AM/PM marker telling 7 AM
			// from 7 PM.
			SimpleDateFormat date = new SimpleDateFormat("KK:mm a", Locale.ENGLISH);
			String t = date.format(curr);
			try {
				// Count down the whole hours left until 10 PM
				final Date date1 = date.parse(t);
				Date date2 = date.parse("10:00 PM");
				// For example, at 7:30 PM, t is "07:30 PM" and the difference is 22:00 minus
				// 19:30, which is 2.5 h or 9,000,000 ms.
				long difference = date2.getTime() - date1.getTime();
				int daysInMilli = 1000 * 60 * 60 * 24;
				// Both times lie on one day, so the difference falls between just under minus 2 h
				// (late evening) and 22 h (midnight). As a result, days is always 0 and the
				// subtraction below leaves the difference unchanged.
				int days = (int) (difference / (daysInMilli));
				difference = difference - (daysInMilli * days);
				int hoursInMilli = 1000 * 60 * 60;
				// Integer division drops the partial hour: 9,000,000 ms gives 2 hours. After 10 PM
				// the difference is negative, for example minus 1,800,000 ms at 10:30 PM, which
				// gives 0 hours.
				int hours = (int) (difference) / hoursInMilli;
				// With 2 hours, sec1 is 7,200,000 ms, so the timer starts at 02:00:00. With 0
				// hours, the timer finishes at once, clears the text and hides the banner. The
				// product is calculated in int, and its largest value of 22 hours (79,200,000)
				// fits.
				long sec1 = hours * 60 * 60 * 1000;
				// The timer starts at once and is cancelled with the view. When it finishes it
				// clears the text and hides the flash banner.
				countDownTimer = new CountDownTimer(sec1, 1000) {
					@Override
					public void onFinish() {
						timertext.setText("");
						flash.setVisibility(LinearLayout.GONE);
					}

					@Override
					public void onTick(long millisUntilFinished) {
						// Splits the remaining time into hours, minutes and seconds. For example,
						// 5,025,000 ms is 5025 s, which shows as 01:23:45.
						long seconds = millisUntilFinished / 1000;
						timertext.setText(String.format("%02d:%02d:%02d",
								seconds / 3600, (seconds % 3600) / 60,
								(seconds % 60)));
					}
				}.start();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The lists are created again on every onCreateView, before any task that adds to them
		// starts, so rows built for a new view do not carry items from an old one.
		tips_list = new ArrayList<CategoryModel>();
		top_hot_list = new ArrayList<ProductModel>();
		top_flash_list = new ArrayList<ProductModel>();
		top_m_list = new ArrayList<ProductModel>();
		ad_list = new ArrayList<CategoryModel>();
		// Starts the chain: the category row first, then addView starts the hot, flash and M
		// product rows and the ad row.
		new GetCatData().execute();
		return view;
	}

	/**
	 * Binds the row containers, the timer, the banner, the pager and the indicator. It hides the
	 * ad row and the four section wrappers until their data arrives.
	 */
	private void findViewById(final View view) {
		timertext = (TextView) view.findViewById(R.id.timer);
		flash = (LinearLayout) view.findViewById(R.id.flash);
		promoll = (LinearLayout) view.findViewById(R.id.promohll);
		promohotll = (LinearLayout) view.findViewById(R.id.promohotll);
		promoflashll = (LinearLayout) view.findViewById(R.id.promoflashll);
		promomhll = (LinearLayout) view.findViewById(R.id.promomll);
		promoadhll = (LinearLayout) view.findViewById(R.id.promoadll);
		promoadhll.setVisibility(View.GONE);
		myhot = (LinearLayout) view.findViewById(R.id.myhot);
		myflash = (LinearLayout) view.findViewById(R.id.myflash);
		mym = (LinearLayout) view.findViewById(R.id.mym);
		mymu = (LinearLayout) view.findViewById(R.id.mymu);
		myhot.setVisibility(View.GONE);
		myflash.setVisibility(View.GONE);
		mym.setVisibility(View.GONE);
		mymu.setVisibility(View.GONE);
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
	}

	/**
	 * Creates a new Handler bound to the calling thread, the UI thread in every call here, and a
	 * Runnable that moves the pager one page forward. It does not post the Runnable; each caller
	 * posts it with its own delay.
	 */
	public void runnable(final int size) {
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				if (!stopSliding) {
					// Wraps from the last slide to the first. For example, with size 3 the pages
					// go 0, 1, 2, 0, and so on.
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(
								mViewPager.getCurrentItem() + 1, true);
					}
					// The Runnable reposts itself, which keeps the loop running until stopSliding
					// is set or the callbacks are removed.
					handler.postDelayed(animateViewPager,
							ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}

	/**
	 * On the first resume, products is null and the slides are fetched. On later resumes the kept
	 * list is bound again and the loop restarts, balancing the removal done in onPause.
	 */
	@Override
	public void onResume() {
		if (products == null) {
			sendRequest();
		} else {
			// A new adapter binds the kept slides to the pager of the current view.
			mViewPager.setAdapter(new LandingPageSlider(activity, products,
					this));
			mIndicator.setViewPager(mViewPager);
			runnable(products.size());
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		}
		super.onResume();
	}

	/**
	 * Cancelling the timer here stops onTick and onFinish from writing to views of a layout that
	 * has been destroyed.
	 */
	@Override
	public void onDestroyView() {
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroyView();
	}

	/**
	 * Stops the slide request and the slider loop while the fragment is not visible. If the
	 * request is cancelled before products is set, the next onResume requests the slides again.
	 */
	@Override
	public void onPause() {
		if (task != null)
			task.cancel(true);
		if (handler != null)
			handler.removeCallbacks(animateViewPager);
		super.onPause();
	}

	/**
	 * Without a connection, no request is made, and the dialog's OK button finishes the host
	 * activity.
	 */
	private void sendRequest() {
		if (CheckConnection.isConnected(activity)) {
			task = new RequestImgTask(activity);
			task.execute(url);
		} else {
			message = "No internet connectivity";
			showAlertDialog(message, true);
		}
	}

	/**
	 * Fetches the promotion slides from url on a background thread. Back on the UI thread, it
	 * either shows an error dialog or binds the slides to the pager and starts the auto-advance
	 * loop.
	 */
	private class RequestImgTask extends
			AsyncTask<String, Void, List<PromotionModel>> {
		/**
		 * Holds the exception from fetching or parsing. onPostExecute uses it to choose between
		 * the "Timeout" and "Error" dialogs.
		 */
		Throwable error;
		/**
		 * A weak reference, so the task does not keep the activity alive. It is used only to check
		 * whether the activity is finishing.
		 */
		private final WeakReference<Activity> activityWeakRef;

		public RequestImgTask(Activity context) {
			activityWeakRef = new WeakReference<Activity>(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PromotionModel> doInBackground(String... params) {

			try {
				JSONObject jsonObject = getJsonObject(params[0]);
				if (null != jsonObject) {
					// When success is 1, the slides are parsed straight into the products field.
					// Any other value keeps the server's "promo" text in message and leaves
					// products as it was, which may be null.
					if (jsonObject.getInt("success") == 1) {
						if (null != jsonObject) {
							products = JsonReaderPromo.getHome(jsonObject);
						} else {
							message = jsonObject.getString("promo");
						}
					} else
						message = jsonObject.getString("promo");
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			// Returns the field itself, so the result is the earlier list, or null, whenever
			// parsing did not run.
			return products;
		}

		/**
		 * Any exception, including a network failure, becomes a null result here and is kept in
		 * error, which onPostExecute reports.
		 */
		public JSONObject getJsonObject(final String url) {
			JSONObject jsonObject = null;
			try {
				jsonObject = GetJSONObject.getJSONObject(url);
			} catch (Exception e) {
				jsonObject = null;
				error = e;
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(final List<PromotionModel> result) {
			super.onPostExecute(result);
			if (activityWeakRef == null)
				return;
			// When the activity is finishing, the result is dropped and no dialog or slider is set
			// up.
			if (!activityWeakRef.get().isFinishing()) {
				if (error != null && (error instanceof IOException)) {
					message = "Timeout";
					showAlertDialog(message, true);
				} else if (error != null) {
					message = "Error";
					showAlertDialog(message, true);
				} else {
					// A null or empty result leaves the pager without an adapter and the loop
					// stopped. products keeps that value, so the next onResume fetches the slides
					// again only if the value is null.
					products = result;
					if (result != null && products != null
							&& products.size() != 0) {
						mViewPager.setAdapter(new LandingPageSlider(activity,
								products, NewLandingPage.this));
						mIndicator.setViewPager(mViewPager);
						runnable(products.size());
						handler.postDelayed(animateViewPager,
								ANIM_VIEWPAGER_DELAY);
					}
				}
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so only its OK button closes it. When finish is true, OK
	 * also closes the host activity, and every call in this class passes true.
	 */
	public void showAlertDialog(final String message, final boolean finish) {
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
						if (finish)
							activity.finish();
					}
				});
		alertDialog.show();
	}

	/**
	 * Registered on both the indicator and the pager. Every callback is empty, so page changes
	 * trigger nothing here.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(final int pageState) {
		}

		@Override
		public void onPageScrolled(final int arg0, final float arg1,
				final int arg2) {
		}

		@Override
		public void onPageSelected(final int pageNumber) {
		}
	}

	/**
	 * Adds nothing to the bundle, so the lists and slides are not saved in it.
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * POSTs start="" to the category endpoint and appends each item's id, image and name to
	 * tips_list. It returns false only on an exception, but onPostExecute ignores the result.
	 */
	class GetCatData extends AsyncTask<String, Void, Boolean> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final String... arg0) {

			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", ""));

			try {

				final JSONObject json = jParser.makeHttpRequest(
						"http://store.example/android/category", "POST", params);
				// If the request yields no JSON object, getInt throws and the catch returns false.
				// tips_list then stays empty, and addView builds no category cards.
				success = json.getInt("success");
				if (success == 1) {
					Log.d("All Products: ", json.toString());
					vjsonArray = json.getJSONArray("category");
					for (int i = 0; i < vjsonArray.length(); i++) {
						final JSONObject c = vjsonArray.getJSONObject(i);
						CategoryModel vmap = new CategoryModel();
						vmap.setCat_id(c.getString("id"));
						vmap.setImage(c.getString("image"));
						vmap.setCat_title(c.getString("name"));
						tips_list.add(vmap);
					}
				} else {
					// A response whose success is not 1 counts as done, with no items added.
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// addView runs even when the category fetch failed. It is also what starts the three
			// product-row fetches and the ad row, so they depend on this task finishing.
			addView();
		}
	}

	/**
	 * Sends the same request to the same category endpoint as GetCatData and parses it the same
	 * way, but adds the items to ad_list, which addAdView renders.
	 */
	class GetAdData extends AsyncTask<String, Void, Boolean> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final String... arg0) {

			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", ""));

			try {

				final JSONObject json = jParser.makeHttpRequest(
						"http://store.example/android/category", "POST", params);
				success = json.getInt("success");
				if (success == 1) {
					Log.d("All Products: ", json.toString());
					vjsonArray = json.getJSONArray("category");
					for (int i = 0; i < vjsonArray.length(); i++) {
						final JSONObject c = vjsonArray.getJSONObject(i);
						CategoryModel vmap = new CategoryModel();
						vmap.setCat_id(c.getString("id"));
						vmap.setImage(c.getString("image"));
						vmap.setCat_title(c.getString("name"));
						ad_list.add(vmap);
					}
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The ad row is built only when at least one item arrived. If the items are missing or
			// the request failed, promoadhll stays as findViewById or addViewMDeals left it.
			if (!ad_list.isEmpty())
				addAdView();
		}
	}

	/**
	 * Builds one white card for each category in tips_list and adds it to promoll. Each card holds
	 * a fixed-height image and a title of up to three lines.
	 */
	public void addView() {

		try {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			int deviceWidth = displaymetrics.widthPixels;
			int deviceHeight = displaymetrics.heightPixels;
			float widthInPercentage = 35.416664f;
			float heightInPercentage = 27.875f;

			// The card width is 35.416664% of the screen width. For example, 1080 px gives 382.49
			// px, which is truncated to 382.
			final int mLayWidth = (int) (deviceWidth * widthInPercentage / 100f);
			int mLayHeight = (int) (deviceHeight * heightInPercentage / 100f);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					mLayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

			if (tips_list.size() != 0) {
				Log.d("PromDataa", String.valueOf(tips_list.size()));
				for (int j = 0; j < tips_list.size(); j++) {
					LinearLayout ll = new LinearLayout(getActivity());
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setPadding(0, 0, 0, 10);
					// One LayoutParams object is shared by all cards, so setting the same margins
					// on every pass keeps every card at 20 px left and top.
					params1.setMargins(20, 20, 0, 0);
					ll.setBackgroundColor(Color.WHITE);
					// The image area is always 200 px tall, whatever the screen height, and
					// Picasso resizes the image to exactly this width and 200 px. FIT_XY then
					// fills the area.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							mLayWidth, 200);
					final ImageView simg = new ImageView(getActivity());
					simg.setScaleType(ImageView.ScaleType.FIT_XY);
					simg.setAdjustViewBounds(true);
					Picasso.with(getActivity())
							.load("http://store.example/images/"
									+ tips_list.get(j).getImage())
							.resize(mLayWidth, 200).into(simg);
					ll.addView(simg, layoutParams);
					final TextView product = new TextView(getActivity());
					final String img_path = tips_list.get(j).getImage();
					final String id = String
							.valueOf(tips_list.get(j).getCat_id());
					product.setText(tips_list.get(j).getCat_title());
					product.setPadding(3, 3, 3, 3);
					product.setMaxLines(3);
					product.setTextColor(Color.BLACK);
					product.setEllipsize(TextUtils.TruncateAt.END);
					ll.addView(product);
					// Tapping the image opens ProductListActivity with the category's title, id
					// and image path. The title is read back from the TextView.
					simg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent i = new Intent(getActivity(),
									ProductListActivity.class);
							i.putExtra("title", product.getText().toString());
							i.putExtra("id", id);
							i.putExtra("image_path", img_path);
							startActivity(i);
						}
					});
					promoll.addView(ll, params1);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// These calls sit outside the try block, so a failure while building the category cards
		// still lets the other rows load. All four requests start together, and each row appears
		// when its own task finishes.
		new GetTopHotData().execute();
		new GetTopFlashData().execute();
		new GetTopMData().execute();
		new GetAdData().execute();

	}

	/**
	 * Builds one card for each product in top_hot_list and adds it to promohotll. Each card has an
	 * image frame above a grey strip holding a one-line title and a price.
	 */
	public void addViewTopDeals() {

		try {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			int deviceWidth = displaymetrics.widthPixels;
			int deviceHeight = displaymetrics.heightPixels;
			float widthInPercentage = 35.416664f;
			// The frame height is 12 × 100 / 64 = 18.75% of the screen height. For example, 1920
			// px gives an image frame of 360 px, and 1080 px wide gives a width of 382 px.
			float heightInPercentage = 12.0f * 100f / 64f;

			final int mLayWidth = (int) (deviceWidth * widthInPercentage / 100f);
			int mLayHeight = (int) (deviceHeight * heightInPercentage / 100f);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					mLayWidth, mLayHeight);

			if (top_hot_list.size() != 0) {
				for (final ProductModel model : top_hot_list) {

					LinearLayout ll_m = new LinearLayout(getActivity());
					ll_m.setOrientation(LinearLayout.VERTICAL);
					// params1 is shared by every image frame, so every card gets the same 10 px
					// left and 2 px top margin.
					params1.setMargins(10, 2, 0, 0);
					ll_m.setBackgroundColor(Color.WHITE);
					LinearLayout ll = new LinearLayout(getActivity());
					ll.setOrientation(LinearLayout.VERTICAL);
					final ImageView simg = new ImageView(getActivity());
					simg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					simg.setAdjustViewBounds(true);
					Picasso.with(getActivity())
							.load("http://store.example/uploads/products/"
									+ model.getPro_image()).into(simg);
					ll.addView(simg);
					ll_m.addView(ll, params1);
					LinearLayout ll2 = new LinearLayout(getActivity());
					ll2.setOrientation(LinearLayout.VERTICAL);
					ll2.setPadding(2, 2, 2, 2);
					ll2.setBackgroundColor(Color.parseColor("#f1f1f1"));
					final TextView productTitle = new TextView(getActivity());
					productTitle.setText(model.getPro_title());
					productTitle.setMaxLines(1);
					productTitle.setTextColor(Color.BLACK);
					productTitle.setEllipsize(TextUtils.TruncateAt.END);
					ll2.addView(productTitle);
					TextView productPrice = new TextView(getActivity());
					// getPro_mrp holds the value that the task read from the JSON field
					// "discount_price".
					productPrice.setText("Rs." + model.getPro_mrp());
					productPrice.setMaxLines(1);
					productPrice.setTextColor(Color.parseColor("#008000"));
					productPrice.setEllipsize(TextUtils.TruncateAt.END);
					ll2.addView(productPrice);
					ll_m.addView(ll2);
					// Opens NewProductActivity with every field of the model as an extra. Most of
					// the keys are the JSON names the task read them from, and the price goes
					// under "discount_price".
					simg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent myIntent = new Intent(getActivity(),
									NewProductActivity.class);
							myIntent.putExtra("id", model.getPro_id());
							myIntent.putExtra("image_path",
									model.getPro_image());
							myIntent.putExtra("p_name", model.getPro_title());
							myIntent.putExtra("discount_price",
									model.getPro_mrp());
							myIntent.putExtra("p_qty", model.getP_qty());
							myIntent.putExtra("p_color", model.getP_color());
							myIntent.putExtra("cat_name", model.getCat_name());
							myIntent.putExtra("coupon_code",
									model.getCoupon_code());
							myIntent.putExtra("offers", model.getOffers());
							myIntent.putExtra("other_details",
									model.getOther_details());
							myIntent.putExtra("p_desc", model.getP_desc());
							myIntent.putExtra("short_desc",
									model.getShort_desc());
							myIntent.putExtra("p_size", model.getP_size());
							myIntent.putExtra("v_id", model.getV_id());
							startActivity(myIntent);
						}
					});
					// The title does the same as the image, so a tap on either opens the same
					// product screen.
					productTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent myIntent = new Intent(getActivity(),
									NewProductActivity.class);
							myIntent.putExtra("id", model.getPro_id());
							myIntent.putExtra("image_path",
									model.getPro_image());
							myIntent.putExtra("p_name", model.getPro_title());
							myIntent.putExtra("discount_price",
									model.getPro_mrp());
							myIntent.putExtra("p_qty", model.getP_qty());
							myIntent.putExtra("p_color", model.getP_color());
							myIntent.putExtra("cat_name", model.getCat_name());
							myIntent.putExtra("coupon_code",
									model.getCoupon_code());
							myIntent.putExtra("offers", model.getOffers());
							myIntent.putExtra("other_details",
									model.getOther_details());
							myIntent.putExtra("p_desc", model.getP_desc());
							myIntent.putExtra("short_desc",
									model.getShort_desc());
							myIntent.putExtra("p_size", model.getP_size());
							myIntent.putExtra("v_id", model.getV_id());
							startActivity(myIntent);
						}
					});
					promohotll.addView(ll_m);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The section is shown even if building the cards threw partway through.
		myhot.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the same kind of product cards as addViewTopDeals, from top_flash_list into
	 * promoflashll, and then shows the myflash section.
	 */
	public void addViewFlashDeals() {

		try {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			int deviceWidth = displaymetrics.widthPixels;
			int deviceHeight = displaymetrics.heightPixels;
			float widthInPercentage = 35.416664f;
			float heightInPercentage = 12.0f * 100f / 64f;

			final int mLayWidth = (int) (deviceWidth * widthInPercentage / 100f);
			int mLayHeight = (int) (deviceHeight * heightInPercentage / 100f);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					mLayWidth, mLayHeight);

			if (top_flash_list.size() != 0) {
				for (final ProductModel model : top_flash_list) {

					LinearLayout ll_m = new LinearLayout(getActivity());
					ll_m.setOrientation(LinearLayout.VERTICAL);
					params1.setMargins(10, 2, 0, 0);
					ll_m.setBackgroundColor(Color.WHITE);
					LinearLayout ll = new LinearLayout(getActivity());
					ll.setOrientation(LinearLayout.VERTICAL);
					final ImageView simg = new ImageView(getActivity());
					simg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					simg.setAdjustViewBounds(true);
					Picasso.with(getActivity())
							.load("http://store.example/uploads/products/"
									+ model.getPro_image()).into(simg);
					ll.addView(simg);
					ll_m.addView(ll, params1);
					LinearLayout ll2 = new LinearLayout(getActivity());
					ll2.setOrientation(LinearLayout.VERTICAL);
					ll2.setPadding(2, 2, 2, 2);
					ll2.setBackgroundColor(Color.parseColor("#f1f1f1"));
					final TextView productTitle = new TextView(getActivity());
					productTitle.setText(model.getPro_title());
					productTitle.setMaxLines(1);
					productTitle.setTextColor(Color.BLACK);
					productTitle.setEllipsize(TextUtils.TruncateAt.END);
					ll2.addView(productTitle);
					TextView productPrice = new TextView(getActivity());
					productPrice.setText("Rs." + model.getPro_mrp());
					productPrice.setMaxLines(1);
					productPrice.setTextColor(Color.parseColor("#008000"));
					productPrice.setEllipsize(TextUtils.TruncateAt.END);
					ll2.addView(productPrice);
					ll_m.addView(ll2);
					simg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent myIntent = new Intent(getActivity(),
									NewProductActivity.class);
							myIntent.putExtra("id", model.getPro_id());
							myIntent.putExtra("image_path",
									model.getPro_image());
							myIntent.putExtra("p_name", model.getPro_title());
							myIntent.putExtra("discount_price",
									model.getPro_mrp());
							myIntent.putExtra("p_qty", model.getP_qty());
							myIntent.putExtra("p_color", model.getP_color());
							myIntent.putExtra("cat_name", model.getCat_name());
							myIntent.putExtra("coupon_code",
									model.getCoupon_code());
							myIntent.putExtra("offers", model.getOffers());
							myIntent.putExtra("other_details",
									model.getOther_details());
							myIntent.putExtra("p_desc", model.getP_desc());
							myIntent.putExtra("short_desc",
									model.getShort_desc());
							myIntent.putExtra("p_size", model.getP_size());
							myIntent.putExtra("v_id", model.getV_id());
							startActivity(myIntent);
						}
					});
					productTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent myIntent = new Intent(getActivity(),
									NewProductActivity.class);
							myIntent.putExtra("id", model.getPro_id());
							myIntent.putExtra("image_path",
									model.getPro_image());
							myIntent.putExtra("p_name", model.getPro_title());
							myIntent.putExtra("discount_price",
									model.getPro_mrp());
							myIntent.putExtra("p_qty", model.getP_qty());
							myIntent.putExtra("p_color", model.getP_color());
							myIntent.putExtra("cat_name", model.getCat_name());
							myIntent.putExtra("coupon_code",
									model.getCoupon_code());
							myIntent.putExtra("offers", model.getOffers());
							myIntent.putExtra("other_details",
									model.getOther_details());
							myIntent.putExtra("p_desc", model.getP_desc());
							myIntent.putExtra("short_desc",
									model.getShort_desc());
							myIntent.putExtra("p_size", model.getP_size());
							myIntent.putExtra("v_id", model.getV_id());
							startActivity(myIntent);
						}
					});
					promoflashll.addView(ll_m);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		myflash.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the same kind of product cards as addViewTopDeals, from top_m_list into promomhll.
	 */
	public void addViewMDeals() {
		try {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			int deviceWidth = displaymetrics.widthPixels;
			int deviceHeight = displaymetrics.heightPixels;
			float widthInPercentage = 35.416664f;
			float heightInPercentage = 12.0f * 100f / 64f;
			final int mLayWidth = (int) (deviceWidth * widthInPercentage / 100f);
			int mLayHeight = (int) (deviceHeight * heightInPercentage / 100f);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					mLayWidth, mLayHeight);
			if (top_m_list.size() != 0) {
				for (final ProductModel model : top_m_list) {
					LinearLayout ll_m = new LinearLayout(getActivity());
					ll_m.setOrientation(LinearLayout.VERTICAL);
					params1.setMargins(10, 2, 0, 0);
					ll_m.setBackgroundColor(Color.WHITE);
					LinearLayout ll = new LinearLayout(getActivity());
					ll.setOrientation(LinearLayout.VERTICAL);
					final ImageView simg = new ImageView(getActivity());
					simg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					simg.setAdjustViewBounds(true);
					Picasso.with(getActivity())
							.load("http://store.example/uploads/products/"
									+ model.getPro_image()).into(simg);
					ll.addView(simg);
					ll_m.addView(ll, params1);
					LinearLayout ll2 = new LinearLayout(getActivity());
					ll2.setOrientation(LinearLayout.VERTICAL);
					ll2.setPadding(2, 2, 2, 2);
					ll2.setBackgroundColor(Color.parseColor("#f1f1f1"));
					final TextView productTitle = new TextView(getActivity());
					productTitle.setText(model.getPro_title());
					productTitle.setMaxLines(1);
					productTitle.setTextColor(Color.BLACK);
					productTitle.setEllipsize(TextUtils.TruncateAt.END);
					ll2.addView(productTitle);
					TextView productPrice = new TextView(getActivity());
					productPrice.setText("Rs." + model.getPro_mrp());
					productPrice.setMaxLines(1);
					productPrice.setTextColor(Color.parseColor("#008000"));
					productPrice.setEllipsize(TextUtils.TruncateAt.END);
					ll2.addView(productPrice);
					ll_m.addView(ll2);
					simg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent myIntent = new Intent(getActivity(),
									NewProductActivity.class);
							myIntent.putExtra("id", model.getPro_id());
							myIntent.putExtra("image_path",
									model.getPro_image());
							myIntent.putExtra("p_name", model.getPro_title());
							myIntent.putExtra("discount_price",
									model.getPro_mrp());
							myIntent.putExtra("p_qty", model.getP_qty());
							myIntent.putExtra("p_color", model.getP_color());
							myIntent.putExtra("cat_name", model.getCat_name());
							myIntent.putExtra("coupon_code",
									model.getCoupon_code());
							myIntent.putExtra("offers", model.getOffers());
							myIntent.putExtra("other_details",
									model.getOther_details());
							myIntent.putExtra("p_desc", model.getP_desc());
							myIntent.putExtra("short_desc",
									model.getShort_desc());
							myIntent.putExtra("p_size", model.getP_size());
							myIntent.putExtra("v_id", model.getV_id());
							startActivity(myIntent);
						}
					});
					productTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent myIntent = new Intent(getActivity(),
									NewProductActivity.class);
							myIntent.putExtra("id", model.getPro_id());
							myIntent.putExtra("image_path",
									model.getPro_image());
							myIntent.putExtra("p_name", model.getPro_title());
							myIntent.putExtra("discount_price",
									model.getPro_mrp());
							myIntent.putExtra("p_qty", model.getP_qty());
							myIntent.putExtra("p_color", model.getP_color());
							myIntent.putExtra("cat_name", model.getCat_name());
							myIntent.putExtra("coupon_code",
									model.getCoupon_code());
							myIntent.putExtra("offers", model.getOffers());
							myIntent.putExtra("other_details",
									model.getOther_details());
							myIntent.putExtra("p_desc", model.getP_desc());
							myIntent.putExtra("short_desc",
									model.getShort_desc());
							myIntent.putExtra("p_size", model.getP_size());
							myIntent.putExtra("v_id", model.getV_id());
							startActivity(myIntent);
						}
					});
					promomhll.addView(ll_m);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Besides its own section, this method also shows mymu and the ad container. The ad
		// container can therefore become visible before GetAdData has added any cards.
		mym.setVisibility(View.VISIBLE);
		mymu.setVisibility(View.VISIBLE);
		promoadhll.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds category-style cards from ad_list into promoadhll: the same width, a 200 px image
	 * area and a title of up to three lines. No click handlers are attached.
	 */
	public void addAdView() {
		try {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			int deviceWidth = displaymetrics.widthPixels;
			int deviceHeight = displaymetrics.heightPixels;
			float widthInPercentage = 35.416664f;
			float heightInPercentage = 27.875f;

			final int mLayWidth = (int) (deviceWidth * widthInPercentage / 100f);
			int mLayHeight = (int) (deviceHeight * heightInPercentage / 100f);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					mLayWidth, mLayHeight);

			if (ad_list.size() != 0) {
				Log.d("PromDataa", String.valueOf(tips_list.size()));
				for (int j = 0; j < ad_list.size(); j++) {
					LinearLayout ll = new LinearLayout(getActivity());
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setPadding(0, 0, 0, 10);
					params1.setMargins(20, 20, 0, 0);
					ll.setBackgroundColor(Color.WHITE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							mLayWidth, 200);
					final ImageView simg = new ImageView(getActivity());
					simg.setScaleType(ImageView.ScaleType.FIT_XY);
					simg.setAdjustViewBounds(true);
					Picasso.with(getActivity())
							.load("http://store.example/images/"
									+ ad_list.get(j).getImage())
							.resize(mLayWidth, 200).into(simg);
					ll.addView(simg, layoutParams);
					final TextView product = new TextView(getActivity());
					product.setText(ad_list.get(j).getCat_title());
					product.setPadding(3, 3, 3, 3);
					product.setMaxLines(3);
					product.setTextColor(Color.BLACK);
					product.setEllipsize(TextUtils.TruncateAt.END);
					ll.addView(product);
					promoadhll.addView(ll, params1);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Shows mymu whether or not building the cards succeeded.
		mymu.setVisibility(View.VISIBLE);
	}

	/**
	 * POSTs start 0, limit 10, cat_id 0, sort_type dhigh and the stored city to
	 * get_data_categoty_wise, and parses the "details" array into top_hot_list.
	 */
	class GetTopHotData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final String... arg0) {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", "0"));
			params.add(new BasicNameValuePair("limit", "10"));
			params.add(new BasicNameValuePair("cat_id", "0"));
			params.add(new BasicNameValuePair("sort_type", "dhigh"));
			params.add(new BasicNameValuePair("city",city));
			try {
				final JSONObject json = jParser
						.makeHttpRequest(
								"http://store.example/android/get_data_categoty_wise",
								"POST", params);
				Log.d("All Products: ", json.toString());
				// Every listed field must be present, because getString throws for a missing one.
				// Products added before the failing item stay in the list and are still shown,
				// since onPostExecute checks only whether the list is empty.
				vjsonArray = json.getJSONArray("details");
				if (vjsonArray.length() != 0) {
					for (int i = 0; i < vjsonArray.length(); i++) {
						final JSONObject c = vjsonArray.getJSONObject(i);
						ProductModel vmap = new ProductModel();
						vmap.setPro_id(c.getString("id"));
						vmap.setPro_image(c
								.getString("image_path"));
						vmap.setPro_title(c.getString("p_name"));
						vmap.setPro_mrp(c
								.getString("discount_price"));
						vmap.setP_qty(c.getString("p_qty"));
						vmap.setP_color(c.getString("p_color"));
						vmap.setCat_name(c.getString("cat_name"));
						vmap.setCoupon_code(c.getString("coupon_code"));
						vmap.setOffers(c.getString("offers"));
						vmap.setOther_details(c.getString("other_details"));
						vmap.setP_desc(c.getString("p_description"));
						vmap.setShort_desc(c.getString("short_desc"));
						vmap.setP_size(c.getString("p_size"));
						vmap.setV_id(c.getString("vendor_id"));
						top_hot_list.add(vmap);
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
			// An empty list, whether from an empty response or an early failure, leaves the myhot
			// section hidden.
			if (!top_hot_list.isEmpty())
				addViewTopDeals();
		}
	}

	/**
	 * POSTs start 0, limit 10, sort_type dhigh and the city, with no cat_id, to get_flash. It
	 * parses the "flash" array into top_flash_list, and addViewFlashDeals runs when at least one
	 * item arrived.
	 */
	class GetTopFlashData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final String... arg0) {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", "0"));
			params.add(new BasicNameValuePair("limit", "10"));
			params.add(new BasicNameValuePair("sort_type", "dhigh"));
			params.add(new BasicNameValuePair("city",city));
			try {
				final JSONObject json = jParser.makeHttpRequest(
						"http://store.example/android/get_flash", "POST", params);
				Log.d("All Products: ", json.toString());
				vjsonArray = json.getJSONArray("flash");
				if (vjsonArray.length() != 0) {
					for (int i = 0; i < vjsonArray.length(); i++) {
						final JSONObject c = vjsonArray.getJSONObject(i);
						ProductModel vmap = new ProductModel();
						vmap.setPro_id(c.getString("id"));
						vmap.setPro_image(c
								.getString("image_path"));
						vmap.setPro_title(c.getString("p_name"));
						vmap.setPro_mrp(c
								.getString("discount_price"));
						vmap.setP_qty(c.getString("p_qty"));
						vmap.setP_color(c.getString("p_color"));
						vmap.setCat_name(c.getString("cat_name"));
						vmap.setCoupon_code(c.getString("coupon_code"));
						vmap.setOffers(c.getString("offers"));
						vmap.setOther_details(c.getString("other_details"));
						vmap.setP_desc(c.getString("p_description"));
						vmap.setShort_desc(c.getString("short_desc"));
						vmap.setP_size(c.getString("p_size"));
						vmap.setV_id(c.getString("vendor_id"));
						top_flash_list.add(vmap);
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
			if (!top_flash_list.isEmpty())
				addViewFlashDeals();
		}
	}

	/**
	 * Makes the same request and parsing as GetTopHotData, except that cat_id is "2" and the
	 * results go into top_m_list.
	 */
	class GetTopMData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final String... arg0) {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", "0"));
			params.add(new BasicNameValuePair("limit", "10"));
			params.add(new BasicNameValuePair("cat_id", "2"));
			params.add(new BasicNameValuePair("sort_type", "dhigh"));
			params.add(new BasicNameValuePair("city",city));

			try {
				final JSONObject json = jParser
						.makeHttpRequest(
								"http://store.example/android/get_data_categoty_wise",
								"POST", params);
				Log.d("All Products: ", json.toString());
				vjsonArray = json.getJSONArray("details");
				if (vjsonArray.length() != 0) {
					for (int i = 0; i < vjsonArray.length(); i++) {
						final JSONObject c = vjsonArray.getJSONObject(i);
						ProductModel vmap = new ProductModel();
						vmap.setPro_id(c.getString("id"));
						vmap.setPro_image(c
								.getString("image_path"));
						vmap.setPro_title(c.getString("p_name"));
						vmap.setPro_mrp(c
								.getString("discount_price"));
						vmap.setP_qty(c.getString("p_qty"));
						vmap.setP_color(c.getString("p_color"));
						vmap.setCat_name(c.getString("cat_name"));
						vmap.setCoupon_code(c.getString("coupon_code"));
						vmap.setOffers(c.getString("offers"));
						vmap.setOther_details(c.getString("other_details"));
						vmap.setP_desc(c.getString("p_description"));
						vmap.setShort_desc(c.getString("short_desc"));
						vmap.setP_size(c.getString("p_size"));
						vmap.setV_id(c.getString("vendor_id"));
						top_m_list.add(vmap);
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
			if (!top_m_list.isEmpty())
				addViewMDeals();
		}
	}

	/**
	 * Fetches the flash banner's status and image name. onPostExecute shows or hides the banner
	 * based on them.
	 */
	class GetFlash extends AsyncTask<String, Void, Boolean> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final String... arg0) {

			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", "0"));

			try {

				final JSONObject json = jParser.makeHttpRequest(
						"http://store.example/android/get_flash_status", "POST",
						params);
				Log.d("All Products: ", json.toString());
				// When the array has several entries, each pass overwrites the two fields, so only
				// the last entry's status and image take effect.
				vjsonArray = json.getJSONArray("flash");
				if (vjsonArray.length() != 0) {
					for (int i = 0; i < vjsonArray.length(); i++) {
						final JSONObject c = vjsonArray.getJSONObject(i);
						flash_status = c.getString("flash_status");
						flash_image = c.getString("flash_image");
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
			// "0" hides the banner, "1" shows it and loads the image from the flash uploads path,
			// and any other value, including the initial empty one after a failure, leaves its
			// visibility unchanged.
			if (flash_status.equals("0"))
				flash.setVisibility(View.GONE);
			else if (flash_status.equals("1")) {
				flash.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load("http://store.example/uploads/flash/"
								+ flash_image).into(flashimage);
			}
		}
	}
}
