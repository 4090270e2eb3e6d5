/*
 * Collects shipping details for a product read from the "UserPrefs" preferences, optionally lowers
 * the shown price with a promo code fetched from the server, and posts the order. onCreate reads
 * the product keys, binds the widgets through setupViews and then attaches listeners. The apply
 * button runs ApplyPromoCode, which stores the returned discount and code name in fields and then
 * rewrites the price field. Submit copies the form into member strings and checks the mobile
 * number and the connection before CheckoutSave posts everything, including final_price and
 * p_name. A server success of 1 leads to the order dialog that opens SummeryActivity.
 */
package com.dorrono.shopping;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.JSONParser;
import com.dorrono.utility.RegularExp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutActivity extends Activity implements View.OnClickListener,PreferencesInterface {

	/**
	 * All bound in setupViews; e_price also holds the current price, which becomes the discounted
	 * price after a promo code succeeds.
	 */
	private EditText e_price,e_pname,e_fullname,e_address,e_city,e_state,e_pin,e_mobile,e_email;
	String user_id;
	private Button submit;
	private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;
	int success;
	/**
	 * Filled from preferences in onCreate, and only when the "pid" key is present; otherwise they
	 * stay null.
	 */
	String pid,vid,p_title,v_title,price;
	String full_name,address,city,state,pin,mobile,email;
	SharedPreferences sharedpreferences;
	
	
	/**
	 * p_name and promo_value are written by ApplyPromoCode on its background thread; final_price
	 * is also set in onClick; all three are sent by CheckoutSave, so p_name is still null there if
	 * no code was applied.
	 */
	private String p_name,promo_value,final_price;
	String response;
	private CheckBox check_promocode;
	private LinearLayout layoutPromocode;
	private EditText e_promocode;
	private LinearLayout llwholepromocode;
	private Button apply;
	/**
	 * Written in ApplyPromoCode.doInBackground and read in its onPostExecute to pick the success
	 * or error branch.
	 */
	int success_p;
	String promocode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_out_details);
		ActionBar ab=getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Shipping Details");
		
		// The same preference file that CityActivity writes the chosen "city" into.
		sharedpreferences = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
		user_id= sharedpreferences.getString("userId", "");
		if (sharedpreferences.contains("pid")) {
			pid = sharedpreferences.getString("pid", "");
			vid = sharedpreferences.getString("vid", "");
			v_title = sharedpreferences.getString("v_title", "");
			p_title = sharedpreferences.getString("p_title", "");
			price = sharedpreferences.getString("mrp", "");
		}
		// Must run before the listeners below, because check_promocode, apply, e_price and submit
		// are null until setupViews binds them.
		setupViews();
		
		check_promocode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check_promocode.isChecked()) {
					layoutPromocode.setVisibility(View.VISIBLE);
				} else {
					layoutPromocode.setVisibility(View.GONE);
				}

			}
		});
		
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The code is read as typed, without trim, so a code made of spaces passes the
				// empty check below.
				promocode = e_promocode.getText().toString();
				if (promocode.equals("")) {
					Toast t = Toast.makeText(CheckoutActivity.this,
							"Please enter valid promocode", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					new ApplyPromoCode().execute();
				}
			}
		});
		// Shows the stored "mrp" value; the discount arithmetic in ApplyPromoCode later parses
		// this field as a float.
		e_price.setText(price);
		e_pname.setText(p_title);
		submit.setOnClickListener(this);
	}

	/** Setup all the view views and widgets */
	private void setupViews() {
		e_price = (EditText) findViewById(R.id.checkout_pprice);
		e_pname = (EditText) findViewById(R.id.checkout_pname);
		e_fullname = (EditText) findViewById(R.id.checkout_full_name);
		e_address = (EditText) findViewById(R.id.checkout_address);
		e_city  = (EditText) findViewById(R.id.checkout_town_city);
		e_state = (EditText) findViewById(R.id.checkout_state);
		e_pin  = (EditText) findViewById(R.id.checkout_pincode);
		e_mobile  = (EditText) findViewById(R.id.checkout_mobile);
		e_email = (EditText) findViewById(R.id.checkout_email);
		submit = (Button) findViewById(R.id.checkout_submit);
		
		llwholepromocode= (LinearLayout) findViewById(R.id.llwholepromocode);
		e_promocode = (EditText) findViewById(R.id.editTextPromocode);
		// On the keyboard's Done action the keyboard is hidden and true consumes the action; other
		// actions return false and get the default handling.
		e_promocode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager m_imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    m_imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
		apply= (Button) findViewById(R.id.ButtonApplyPromcode);
		check_promocode = (CheckBox) findViewById(R.id.checkBoxForPromocode);
		layoutPromocode = (LinearLayout) findViewById(R.id.layoutPromocode);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu holds no items.
		return true;
	}
	@Override
	public void onClick(View v) {
		
		// Snapshots the form into member strings because CheckoutSave reads them on its background
		// thread rather than touching the views.
		full_name=e_fullname.getText().toString().trim();
		address=e_address.getText().toString().trim();
		city=e_city.getText().toString().trim();
		state=e_state.getText().toString().trim();
		pin=e_pin.getText().toString().trim();
		mobile=e_mobile.getText().toString().trim();
		email=e_email.getText().toString().trim();
		// Re-reading the price field here means the order carries whatever the field shows,
		// discounted or not.
		final_price=e_price.getText().toString().trim();
		
		// The mobile number is the only field checked; the other trimmed values are sent as they
		// are, even when empty.
		if(!RegularExp.validatePhone(mobile)){
			Toast t = Toast.makeText(this, "Please valid mobile",
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
		else
		{
			// When there is no connection, this method starts no request.
			if (CheckConnection.isConnected(this)) {
				new CheckoutSave().execute();
			}
		}
	}

	
	/**
	 * Non-cancelable, so the user must press OK, which opens the summary screen.
	 */
	private void showAlert() {	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage("Successfully place order")
				.setTitle("Order").setCancelable(false).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								
								Intent intent = new Intent(CheckoutActivity.this,
										SummeryActivity.class);
								intent.putExtra("p_title", p_title);
								intent.putExtra("v_title", v_title);
								// Read when OK is pressed, so it carries the discounted price if a
								// code was applied.
								intent.putExtra("price", e_price.getText().toString());
								startActivity(intent);

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		    
		
	}
	
	
	/** method to handle mobile buttons click events */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back is forwarded to onBackPressed and then still passed to the default key
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();
				}
				return super.onKeyDown(keyCode, event);
			}
			
			

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {
				// The action bar's up arrow behaves the same as the back button.
				case android.R.id.home:
					onBackPressed(); 
					return true;
				default:
					return super.onOptionsItemSelected(item);
				}
			}
			/** Method to show an alert box */
			public void showAlert(String displayMessage, Context obj,
					String title) {
				AlertDialog.Builder builder = new AlertDialog.Builder(obj);
				builder.setTitle(title);
				builder.setMessage(displayMessage);
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder.show();
			}

			/**
			 * Posts the user id and the entered code, then subtracts the returned discount from
			 * the price field on the UI thread.
			 */
			private class ApplyPromoCode extends AsyncTask<String, Void, Boolean> {
				ProgressDialog dialog;
				@Override
				protected void onPreExecute() {
					dialog = new ProgressDialog(CheckoutActivity.this);
					dialog.setMessage("Please wait...");
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.show();
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(String... urls) {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("user_id",user_id));
						params.add(new BasicNameValuePair("pname", promocode));

						String url = "http://shop-api.example/android/get_promo";
						JSONObject json = jParser.makeHttpRequest(url, "POST",
								params);
						// Stored in a field rather than returned, because onPostExecute branches
						// on success_p and ignores result.
						success_p = json.getInt("success");

						if (success_p == 1) {
							response = json.getString("message");
							vjsonArray = json.getJSONArray("promocode");

							// When several entries come back, each one overwrites the last, so the
							// final entry's percentage and p_name are kept.
							for (int i = 0; i < vjsonArray.length(); i++) {
								JSONObject c = vjsonArray.getJSONObject(i);

								promo_value = c.getString("percentage");
								p_name = c.getString("p_name");
							}
						} else {
							response = json.getString("message");
						}
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						// This message is shown by the else branch of onPostExecute unless
						// success_p still holds 1.
						response = "Failed to apply promocode";
						return false;
					}

				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					if (success_p == 1) {

						String price = e_price.getText().toString();
						// The "percentage" value is subtracted as a plain amount: with a price of
						// 500 and a value of 50, the field becomes "450.0".
						float o_price = Float.valueOf(price);
						float discount = Float.valueOf(promo_value);

						// Clamps at zero: a price of 30 with a value of 50 shows "0.0" instead of
						// "-20.0".
						if (o_price < discount) {
							
							e_price.setText("0.0");
						} else {
							
							float d_price = o_price - discount;
							e_price.setText(String.valueOf(d_price));
						}

						// Keeps final_price in step with the displayed, discounted price.
						final_price = e_price.getText().toString();
						// Hides the whole promo section, so no second code can be entered on this
						// screen.
						llwholepromocode.setVisibility(View.GONE);

						showAlert("Promocode Applied Successfully...",
								CheckoutActivity.this, "Promcode");
					} else {
						// response holds either the server's message or the fallback text set in
						// the catch block.
						showAlert(response, CheckoutActivity.this, "Promcode");
					}
				}
			}
			
			
			
			/**
			 * Posts the shipping form, the product and variant ids, the user id, the final price
			 * and the promo code name to save the order.
			 */
			private class CheckoutSave extends AsyncTask<String, Void, Boolean> {
				ProgressDialog dialog;
				@Override
				protected void onPreExecute() {
					dialog = new ProgressDialog(CheckoutActivity.this);
					dialog.setMessage("Please wait...");
					dialog.setIndeterminate(false);
					dialog.setCancelable(true);
					dialog.show();
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(String... urls) {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("u_title", full_name));
						params.add(new BasicNameValuePair("addr", address));
						params.add(new BasicNameValuePair("city", city));
						params.add(new BasicNameValuePair("state", state));
						params.add(new BasicNameValuePair("zip", pin));
						params.add(new BasicNameValuePair("mob", mobile));
						params.add(new BasicNameValuePair("email", email));
						params.add(new BasicNameValuePair("v_id", vid));
						params.add(new BasicNameValuePair("p_id", pid));
						params.add(new BasicNameValuePair("user_id", user_id));
						// the price after a promo code applied, and its name
						params.add(new BasicNameValuePair("price", final_price));
						params.add(new BasicNameValuePair("promo_code", p_name));

						// save the order with a POST request
						String url = "https://shop-api.example/android/save_order";
						// Unlike the promo and city requests, this one goes over HTTPS.
						JSONObject json = jParser.makeHttpRequest(url, "POST",
								params);
						// check your log for json response
						Log.d("All Products: ", json.toString());

						// The server's status is kept in a field; true is returned whenever the
						// request and parsing did not throw.
						success = json.getInt("success");

						return true;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					// Both checks are needed: result is false after an exception, and success must
					// be 1 from the server for the order to count as saved.
					if (result && success == 1) {

						
						showAlert();
					} else {
						Toast t = Toast.makeText(CheckoutActivity.this, "Failed to save",
								Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
			}

		}
