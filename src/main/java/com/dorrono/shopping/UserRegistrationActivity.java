/*
 * Collects an OTP and a password typed twice, takes the email from the launching intent's "email"
 * extra, and posts all three to a registration endpoint on a background task. onClick validates
 * the fields in a fixed order and starts RegisterUser only when all are non-empty and both
 * passwords match. The task's worker thread stores the server's status in the shared success
 * field, and onPostExecute reads it on the UI thread to open LoginActivity or show a failure
 * toast. The back key and the up button both return to GetRegistrationOTPActivity.
 */
package com.dorrono.shopping;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class UserRegistrationActivity extends Activity implements
		View.OnClickListener {
	private Button submit;
	private EditText et_Password, et_vpassword;
	private TextView tv_alreadyregistered;
	private String password, vpassword;
	private ProgressDialog pDialog;
	/**
	 * myOTP, password and email are refreshed on every submit click, before RegisterUser reads
	 * them on its worker thread.
	 */
	private String email, myOTP, response;
	private JSONArray vjsonArray = null;
	/**
	 * Written by RegisterUser.doInBackground from the response's "success" value; onPostExecute
	 * treats only 1 as a completed registration, so the default 0 counts as failure.
	 */
	private int success;
	private JSONParser jParser = new JSONParser();
	private EditText et_OTP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_registration);
		// Must run before the listeners below are attached, because submit and
		// tv_alreadyregistered stay null until the views are found.
		setUpviews();
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Registration");
		submit.setOnClickListener(this);
		tv_alreadyregistered.setOnClickListener(this);
	}

	private void setUpviews() {
		pDialog = new ProgressDialog(UserRegistrationActivity.this);
		pDialog.setMessage("Please wait...");
		// Cancelable, so the user can dismiss the dialog with back while the request keeps
		// running.
		pDialog.setCancelable(true);
		et_OTP = (EditText) findViewById(R.id.et_userregistration_OTP);
		et_Password = (EditText) findViewById(R.id.et_userregistration_password);
		et_vpassword = (EditText) findViewById(R.id.et_userlregistration_Vpassword);
		submit = (Button) findViewById(R.id.buttonuserregistrationsubmit1);
		tv_alreadyregistered = (TextView) findViewById(R.id.tv_userregistrationlogin);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonuserregistrationsubmit1:
			// Trimmed input means whitespace-only entries count as empty in the checks below.
			myOTP = et_OTP.getText().toString().trim();
			password = et_Password.getText().toString().trim();
			vpassword = et_vpassword.getText().toString().trim();
			email = getIntent().getStringExtra("email");
			// Only the first failing check shows a toast: with both OTP and password empty, the
			// user sees only "Enter valid OTP".
			if (myOTP.equals("")) {
				Toast t = Toast.makeText(UserRegistrationActivity.this,
						"Enter valid OTP", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else if (password.equals("")) {
				Toast t = Toast.makeText(UserRegistrationActivity.this,
						"Enter valid password", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else if (vpassword.equals("")) {
				Toast t = Toast.makeText(UserRegistrationActivity.this,
						"Re-enter password", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				// Compares the trimmed values, so "abc " and "abc" match.
				if (vpassword.equals(password)) {

					// A fresh task is created per click because an AsyncTask instance can be
					// executed only once.
					new RegisterUser().execute();

				} else {
					Toast t = Toast.makeText(UserRegistrationActivity.this,
							"Password\tMismatch", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}

			break;

		case R.id.tv_userregistrationlogin:
			startActivity(new Intent(UserRegistrationActivity.this,
					LoginActivity.class));
			break;

		default:
			break;
		}
	}

	private class RegisterUser extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showpDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// building parameters

			List<NameValuePair> params1 = new ArrayList<NameValuePair>();

			params1.add(new BasicNameValuePair("otp", myOTP));
			params1.add(new BasicNameValuePair("email", email));
			params1.add(new BasicNameValuePair("password", password));

			try {
				JSONObject json = jParser.makeHttpRequest(
						"https://shop.example/android/user_registration", "POST", params1);

				// A network error, a null or unparseable response, or a missing "success" key all
				// land in the catch block and return false.
				success = json.getInt("success");

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is hidden before branching so it closes on both outcomes; the branch
			// depends on success, not on the returned flag.
			hidepDialog();

			if (success == 1) {

				Toast.makeText(UserRegistrationActivity.this,
						"Registration Successfull..Login here",
						Toast.LENGTH_LONG).show();

				Intent i = new Intent(UserRegistrationActivity.this,
						LoginActivity.class);

				startActivity(i);
				// Finishing removes the registration screen, so back from login does not return
				// here.
				finish();

			} else {
				Toast.makeText(UserRegistrationActivity.this,
						"Fail to register..", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void showpDialog() {
		// The isShowing guards make repeated show or hide calls harmless.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * The back key is not passed to super; instead this screen finishes and the OTP screen is
	 * opened.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(UserRegistrationActivity.this,
					GetRegistrationOTPActivity.class);
			startActivity(i);
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up behaves like the back key: this screen finishes and the OTP screen opens.
		case android.R.id.home:
			finish();
			Intent i = new Intent(UserRegistrationActivity.this,
					GetRegistrationOTPActivity.class);
			startActivity(i);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}
}
