/*
 * Collects an email and a mobile number, asks the server to send a registration code for them, and
 * moves on to UserRegistrationActivity when the server accepts. onClick validates the inputs on
 * the main thread and starts a GetOTP task. The task posts both values and stores the reply's
 * "success" flag in a field. onPostExecute then picks a message and the next screen from the task
 * result and that flag. The back key, the action bar's up button and the login link all lead to
 * LoginActivity, and the first two also finish this screen.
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

public class GetRegistrationOTPActivity extends Activity implements View.OnClickListener{
	
	private Button getOTP;
	private TextView tv_login;
	private EditText et_email,et_mobile;
	private String user_id,OTP;
	
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	
	private String email,mobile;
	
	private String response;
	
	private int success;
	
	private ProgressDialog pDialog;
	
	
    private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_registration_otp);
		
		// Must run before the listeners are attached, since it assigns getOTP and tv_login.
		setUpviews();
		
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("Registration");
		
		getOTP.setOnClickListener(this);
		tv_login.setOnClickListener(this);
	}
	
	private void setUpviews()
	{
		// One dialog is built here and reused by every GetOTP run through showpDialog and
		// hidepDialog.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");
		// Cancelable, so the user can dismiss it while the request is still running; the task
		// keeps going and still acts in onPostExecute.
		pDialog.setCancelable(true);
		
		et_email = (EditText) findViewById(R.id.et_userOTP_email);
		et_mobile = (EditText) findViewById(R.id.et_userOTPmobile);
		
		tv_login = (TextView) findViewById(R.id.tv_userOTPlogin);
		getOTP = (Button)findViewById(R.id.buttonuserOTP);
		
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.buttonuserOTP:
			
			// Inputs are copied into fields here because GetOTP reads email and mobile from them
			// on its worker thread.
			email = et_email.getText().toString().trim();
			mobile = et_mobile.getText().toString().trim();
			
			// Email is checked first; the mobile number then only has to be non-empty after
			// trimming, with no format check.
			if(!email.matches(emailPattern) )
			{
				Toast toast = Toast.makeText(GetRegistrationOTPActivity.this, "Enter valid email", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else if (mobile.equals("")) {
				Toast toast = Toast.makeText(GetRegistrationOTPActivity.this, "Enter valid mobile", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}
			else
			{
				new GetOTP().execute();
			}
			
			
			break;
			
		case R.id.tv_userOTPlogin:
			
			// Opens login without finishing, so Back from login returns here.
			Intent in = new Intent(GetRegistrationOTPActivity.this,LoginActivity.class);
			startActivity(in);
			
			break;
		}
		
	}
	
	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens login and finishes instead of running the default back handling, so
		// this screen does not stay on the stack.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			
			Intent intent = new Intent(GetRegistrationOTPActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			
			return false;
		}
		
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			
			finish();
			Intent in = new Intent(GetRegistrationOTPActivity.this,LoginActivity.class);
			startActivity(in);
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		
		
		
	}
	
	
	private class GetOTP extends AsyncTask<String, Void, Boolean> {
		
		

		@Override
		protected void onPreExecute() {
			

			showpDialog();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("mobile", mobile));
            
            try {
            	
                JSONObject json = jParser
                        .makeHttpRequest(
                                "https://shopping.example/android/get_customer_registration_otp",
                                "POST", params);

                
                // Any reply without an integer "success" throws and turns into a false result.
                success = json.getInt("success");
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
		}

		@Override
		protected void onPostExecute(Boolean result) {

			hidepDialog();
			
			// A false result covers network and parse failures alike. Otherwise a success flag of
			// 1 opens registration, and any other value is reported as an existing account.
			if(!result)
			{
				Toast.makeText(GetRegistrationOTPActivity.this, "Fail to send OTP..", Toast.LENGTH_LONG).show();
			}
			else if(success == 1)
			{
				Toast.makeText(GetRegistrationOTPActivity.this, "OTP send successfully to your email..", Toast.LENGTH_LONG).show();
				Intent in = new Intent(GetRegistrationOTPActivity.this,UserRegistrationActivity.class);
				// Only the email is passed on; the mobile number is not.
				in.putExtra("email", email);
				// This screen is not finished, so Back from registration returns here.
				startActivity(in);
				
			}
			else
			{
				Toast.makeText(GetRegistrationOTPActivity.this, "You are already registered with us..", Toast.LENGTH_LONG).show();
			}
			
		}
	}
	

}
