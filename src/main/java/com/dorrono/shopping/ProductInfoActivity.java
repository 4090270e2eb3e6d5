/*
 * Shows the details of one product, whose id arrives as the id intent extra. When a connection
 * exists, GetProductData posts the id to the product-info service and copies the details object
 * into fields. On the UI thread it then fills the text views, starts LoadImage for the picture,
 * renders the description in a WebView and starts GetVendorData, which stores the vendor's mobile
 * number. The buttons read those fields: seller info and calling wait until vendor_id or vendor_m
 * are filled, while share and bargain need only the id. Buy saves product and vendor values to
 * preferences and then opens CheckoutActivity.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.JSONParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoActivity extends Activity implements MyListener {

	private JSONParser jParser = new JSONParser();
	private JSONArray products = null;
	/**
	 * Filled from the product response in GetProductData.doInBackground on a worker thread, and
	 * read later on the UI thread.
	 */
	private String pro_name, pro_desc, image_path, deal,
			discount, mrp, coupon_code,pro_id;
	/**
	 * The empty-string defaults let the button handlers and onPostExecute call equals before any
	 * data arrives; vendor_m starts as the marker a, which means no phone number yet.
	 */
	private String pro_color, pro_offer = "", pro_size = "",
			pro_other_details = "", vendor_m = "a", vendor_id = "";
	private Bitmap bitmap;
	private ProgressBar loadingBar;
	private WebView web;
	private TextView pname, pmrp, pdis, pdeal, pcolor;
	private Button seller, f_bargin, f_buy, bargin, f_call;
	private ImageView img;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_product_info);
		pro_id = getIntent().getStringExtra("id");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFA500")));
		setUpViews();
		// Without a connection nothing is fetched, so the views stay empty and vendor_id and
		// vendor_m keep their defaults.
		if (CheckConnection.isConnected(this)) {
			GetProductData get_product = new GetProductData();
			get_product.execute();
		}

		seller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// vendor_id stays empty until the product response has been parsed, so an early
				// tap only shows a toast.
				if (!vendor_id.equals("")) {
					Intent i = new Intent(ProductInfoActivity.this,
							VendorDetailPage.class);
					i.putExtra("id", vendor_id);

					startActivity(i);
				} else {
					Toast.makeText(ProductInfoActivity.this, "Loading data",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		bargin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// The shared text links to the product page by pro_id, which GetProductData
				// replaces with the id returned in the response.
				String shareBody = "Checkout Deal,http://shop.example/product/product_details/"+pro_id;
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Best Deal");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));

			}
		});

		f_bargin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductInfoActivity.this,
						SMSActivity.class);
				i.putExtra("id", pro_id);
				startActivity(i);

			}
		});

		f_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While vendor_m still holds the marker a, the number is unknown; the tap then
				// starts another vendor request so that a later tap can dial.
				if (!(vendor_m.equals("a"))) {
					Intent call = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL only fills the dialer with the number; the user still places the
					// call.
					call.setData(Uri.parse("tel:" + vendor_m));
					startActivity(call);
				} else {
					Toast.makeText(ProductInfoActivity.this, "Loading data",
							Toast.LENGTH_LONG).show();
					vendor_data();
				}
			}
		});

		f_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes to the UserPrefs file using the keys defined as PID, VID, PTITLE and MRP
				// in PreferencesInterface; the mrp key receives the deal price, not the list
				// price.
				getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit()
						.putString("pid", pro_id).putString("vid", vendor_id)
						.putString("p_title", pro_name).putString("mrp", deal)
						.commit();
				Intent i = new Intent(ProductInfoActivity.this,
						CheckoutActivity.class);
				i.putExtra("pid", pro_id);
				i.putExtra("vid", vendor_id);
				startActivity(i);

			}
		});
	}

	/**
	 * Each call creates a new GetVendorData task, since an AsyncTask instance can execute only
	 * once.
	 */
	public void vendor_data() {
		GetVendorData get_vendor = new GetVendorData();
		get_vendor.execute();
	}

	private class GetProductData extends AsyncTask<String, Void, Boolean> {
		private final ProgressDialog dialog = new ProgressDialog(
				ProductInfoActivity.this);

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// pro_id is already a String, so String.valueOf changes nothing except turning a null
			// id into the text null.
			params.add(new BasicNameValuePair("id", String.valueOf(pro_id)));
			JSONObject json = jParser.makeHttpRequest(
					"http://shop.example/android/getProductInfo", "POST",
					params);

			// Check your log cat for JSON reponse
			Log.d("All Products: ", String.valueOf(json));

			try {
				// Parses the object's text into a new JSONObject; a null response makes toString
				// throw, the catch below absorbs it, and the fields keep their values.
				JSONObject jObj = new JSONObject(json.toString());
				// All values come from the nested details object; getString throws on the first
				// missing key, so the fields after that key keep their previous values.
				JSONObject c = jObj.getJSONObject("details");
				pro_id = c.getString("id");
				pro_name = c.getString("p_name");
				image_path = c.getString("image_path");
				mrp = c.getString("p_price");
				discount = c.getString("p_discount");
				deal = c.getString("discount_price");
				coupon_code = c.getString("coupon_code");
				pro_desc = c.getString("p_description");
				pro_color = c.getString("p_color");
				pro_offer = c.getString("offers");
				pro_size = c.getString("p_size");
				pro_other_details = c.getString("other_details");
				vendor_id = c.getString("vendor_id");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null, and onPostExecute does not read it.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// One try covers every view update, so an exception stops all later steps; for
			// example, if image_path is still null, the image, description and vendor request are
			// all skipped.
			try{
			loadingBar.setVisibility(View.GONE);
			pname.setText(pro_name);
			getActionBar().setTitle(pro_name);
			pmrp.setText("Rs. " + mrp);
			pdis.setText(discount + "%");
			pdeal.setText("Rs. " + deal);

			// The color part replaces the text and each later non-empty part is appended, so color
			// Red and size M give "Color: Red | Size: M | ".
			if (!"".equals(pro_color)) {
				pcolor.setText("Color: " + pro_color + " | ");
			}
			if (!pro_size.equals("")) {
				pcolor.append("Size: " + pro_size + " | ");
			}
			if (!pro_offer.equals("")) {
				pcolor.append("Offers: " + pro_offer + " | ");
			}
			if (!pro_other_details.equals("")) {
				pcolor.append("Other details: " + pro_other_details + " ");
			}

			if (!image_path.equals("")) {
				new LoadImage()
						.execute("http://shop.example/uploads/products/" + image_path);
			}
			if (!pro_desc.equals("")) {
				// The description is inserted into the body through the %s slot, so any markup in
				// it is rendered as HTML.
				String data = "<html><body style=\"text-align:justify\"> %s </body></Html>";
				web.loadData(String.format(data, pro_desc), "text/html", "UTF-8");
			}
			// The vendor request starts only after the product fields are filled, so it sends the
			// pro_id taken from the response.
			vendor_data();
			}catch(Exception e){
				
			}
		}
	}

	private class GetVendorData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("id", pro_id));
			JSONObject json = jParser.makeHttpRequest(
					"http://shop.example/android/getVendorInfo", "POST", params);

			// Check your log cat for JSON reponse
			Log.d("All Products: ", String.valueOf(json));

			try {
				// With several vendor entries the loop overwrites vendor_m each time, so the
				// mobile number of the last entry is kept.
				products = json.getJSONArray("vendor");

				// looping through all vendors
				for (int i = 0; i < products.length(); i++) {
					JSONObject c = products.getJSONObject(i);

					// Storing each json item in variable
					vendor_m = c.getString("mobile");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
		}
	}

	private class LoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				// Reads the URL's content as a stream and decodes it; if this fails, the old value
				// of the shared bitmap field is returned, which is null on the first load.
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(
						args[0]).getContent());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			// A null image, from a failed download or a stream that could not be decoded, shows a
			// short toast instead.
			if (image != null) {
				img.setImageBitmap(image);

			} else {

				Toast.makeText(ProductInfoActivity.this,
						"Image Does Not exist or Network Error",
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Must run before any listener is set in onCreate, because the listeners are attached to these
	 * views.
	 */
	private void setUpViews()
	{
		pname = (TextView) findViewById(R.id.textViewProductName);
		pmrp = (TextView) findViewById(R.id.textViewMRP);
		pdis = (TextView) findViewById(R.id.textViewDiscount);
		pdeal = (TextView) findViewById(R.id.textViewBestDeal);
		pcolor = (TextView) findViewById(R.id.textViewProductColor);
		loadingBar = (ProgressBar) findViewById(R.id.progressBarProductPage);
		img = (ImageView) findViewById(R.id.imageViewProductImageView);
		web = (WebView) findViewById(R.id.webViewProductDesc);
		seller = (Button) findViewById(R.id.buttonproductinfosellerinfo);
		bargin = (Button) findViewById(R.id.buttonproductinfobargin);
		f_bargin = (Button) findViewById(R.id.buttonsubmitPdetailsbargin);
		f_call = (Button) findViewById(R.id.buttonsubmitPdetailscall);
		f_buy = (Button) findViewById(R.id.buttonsubmitdetailsbuy);
	}
	
	@Override
    public void onBackPressed() 
    { 
    	super.onBackPressed();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) { // Handle action bar item clicks here. 

        case android.R.id.home: // app icon in action bar clicked
            onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // No true is returned after onBackPressed, so the key also reaches super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK ))
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
