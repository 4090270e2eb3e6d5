/*
 * Shows a coupon code passed in the launching intent, together with the vendor's contact details
 * fetched from the server using the intent's "id" extra. Offline, it shows the offline layout and
 * starts no request. GetVendorData parses the "vendor" reply into string fields on its background
 * thread. Its onPostExecute then hides the progress bar and fills only the text views whose value
 * is not empty.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Shows a coupon code together with the vendor's contact details */
public class CouponActivity extends Activity implements MyListener {

	// Creating JSON Parser object
	private JSONParser jParser = new JSONParser();
	// products JSONArray
	private JSONArray products = null;
	/**
	 * Visible while the vendor request runs and hidden in onPostExecute.
	 */
	private ProgressBar loadingBar;
	private TextView code,shop_name,shop_addr1,shop_addr2,shop_m,shop_tel;
	String id;
	/**
	 * Start as empty strings so onPostExecute can skip any field the reply did not fill and leave
	 * that view unchanged.
	 */
	String vendor_name="",vendor_m="",vendor_p="",vendor_add1="",vendor_add2="";
	private String web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		if (CheckConnection.isConnected(CouponActivity.this)) {
			setContentView(R.layout.fragment_coupon);
			
			// Read before the task starts, because the background request sends this value as
			// "id".
			id=getIntent().getStringExtra("id");
			String coupon_code=getIntent().getStringExtra("code");
			
			loadingBar = (ProgressBar) findViewById(R.id.progressBarCoupon);
			
			code=(TextView)findViewById(R.id.textViewCouponCode);
			shop_name=(TextView)findViewById(R.id.textViewShopName);
			shop_m=(TextView)findViewById(R.id.textViewShopMobile);
			shop_tel=(TextView)findViewById(R.id.textViewShopPhone);
			shop_addr1=(TextView)findViewById(R.id.textViewAddressShop1);
			shop_addr2=(TextView)findViewById(R.id.textViewAddressShop2);
			code.setText(coupon_code);
			GetVendorData data=new GetVendorData();
			data.execute();
			
		}
		else
		{
			setContentView(R.layout.fragment_offline);
		}
		
	}

	

	private class GetVendorData extends AsyncTask<String, Void, Boolean> {


		protected void onPreExecute() {
		}


		protected Boolean doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
		
			JSONObject json = jParser.makeHttpRequest("http://shop-api.example/android/getVendorInfo",
					"POST", params);

			// check log cat for response
			Log.d("All Products: ", String.valueOf(json));

			// Getting Array of Products
		
				try {
					products = json.getJSONArray("vendor");
					// When the array has several entries, each overwrites the fields, so the last
					// vendor is shown.
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						
							vendor_name = c.getString("org_name");
							vendor_m = c.getString("mobile");
							vendor_p=c.getString("phone");
							vendor_add1=c.getString("addr_line1");
							// Joins the second address line, area, city, state, country and
							// pincode with single spaces into one line.
							vendor_add2=c.getString("addr_line2")+" "+
							c.getString("area")+" "+
							c.getString("city")+" "+
							c.getString("state")+" "+
							c.getString("country")+" "+
							c.getString("pincode");
							
					}
					
				} catch (Exception e) {
					e.printStackTrace();

				}



			// The return value is not used, since onPostExecute reads the vendor fields directly.
			return null;
		}

	
		protected void onPostExecute(Boolean success) {
			try {
						loadingBar.setVisibility(View.GONE);
						
						// A field left at its default empty string, or returned empty by the
						// server, keeps that view's layout text.
						if(!vendor_name.equals(""))
						shop_name.setText(vendor_name);
						if(!vendor_m.equals(""))
						shop_m.setText("Mobile:"+vendor_m);
						if(!vendor_p.equals(""))
						shop_tel.setText("Phone:"+vendor_p);
						if(!vendor_add1.equals(""))
						shop_addr1.setText("Address:"+vendor_add1);
						if(!vendor_add2.equals(""))
						shop_addr2.setText(vendor_add2);

					
				

			} catch (Exception e) {

			}
		}
	}

}
