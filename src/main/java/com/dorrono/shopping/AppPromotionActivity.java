/*
 * Lets a signed-in user send an invite to an email address. onCreate reads the stored userId,
 * opening LoginActivity when none is saved, and wires the invite button, which starts an
 * AppPromotion task for any non-empty address. The task posts the email and id, keeps the server's
 * success code and message in activity fields, and onPostExecute shows the message in a toast.
 * Back and the home button both open MoneyActivity and close this screen.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrono.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppPromotionActivity extends Activity implements
		PreferencesInterface {

	private EditText et_email;
	private String email;
	private String Id = "";
	private SharedPreferences sharedpreferences;
	private TextView tv_profilename;
	private String profileName = "";
	private ProgressDialog pDialog;
	private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;
	private int success;
	private String response;
	private Button invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_promotion);
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Refer Friend");

		sharedpreferences = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
		// Without a saved userId the login screen is opened; finish does not end this method, so
		// the views below are still set up.
		if (sharedpreferences.contains("userId")) {
			Id = sharedpreferences.getString("userId", "");
		} else {
			Intent i = new Intent(AppPromotionActivity.this,
					LoginActivity.class);
			startActivity(i);
			finish();
		}

		setUpViews();

		/* On click listener for invite button */
		invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				email = et_email.getText().toString().trim();

				// Only an empty field is rejected; any other text is sent as typed, after
				// trimming.
				if (email.equals("")) {
					Toast t = Toast
							.makeText(AppPromotionActivity.this, "Enter valid email", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					new AppPromotion().execute();
				}

			}
		});

	}

	private void setUpViews() {
		pDialog = new ProgressDialog(AppPromotionActivity.this);
		pDialog.setMessage("Please wait...");
		// Cancelable, so the user can dismiss the dialog while the task keeps running.
		pDialog.setCancelable(true);

		et_email = (EditText) findViewById(R.id.et_apppromotionemail);
		invite = (Button) findViewById(R.id.buttoninvitefriend);
	}

	private void showpDialog() {
		// The state check lets repeated calls neither show the dialog twice nor dismiss one that
		// is already closed.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to the previous screen; it opens MoneyActivity and finishes this
		// one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent(AppPromotionActivity.this, MoneyActivity.class);
			startActivity(i);
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Up behaves like Back: this activity finishes and MoneyActivity opens.
			this.finish();

			Intent i = new Intent(AppPromotionActivity.this, MoneyActivity.class);
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * class for application promotion
	 */
	private class AppPromotion extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showpDialog();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean output = false;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("id", Id));
			try {
				JSONObject jobj = jParser.makeHttpRequest(
						"http://shop.example/android/app_promotion", "POST", nameValuePairs);
				// success and response are activity fields, written here on the worker thread and
				// read later in onPostExecute on the main thread.
				success = jobj.getInt("success");
				response = jobj.getString("message");
				output = true;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure success keeps its previous value, 0 before any reply, and this text
				// becomes the toast.
				response = "Fail to send invite..";
			}
			return output;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			hidepDialog();
			// The server's message, or the failure text, is shown whether or not success is 1.
			if (success == 1) {
				Toast.makeText(AppPromotionActivity.this, response, Toast.LENGTH_LONG)
						.show();
			}else{
				Toast.makeText(AppPromotionActivity.this, response, Toast.LENGTH_LONG)
				.show();
			}
		}

	}
}
