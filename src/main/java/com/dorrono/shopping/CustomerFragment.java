/*
 * Presents an email and password login form and, on success, saves the user's id and email in the
 * "UserPrefs" preferences and opens MoneyActivity. onCreateView builds the form only when a
 * connection is available and shows an offline layout otherwise. When a userId is already stored,
 * it opens MoneyActivity at once. onClick checks that both fields are non-empty before starting
 * LoginUser. LoginUser posts the two fields off the main thread and leaves the outcome in fields
 * that its onPostExecute reads.
 */
package com.dorrono.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * login module
 * after login login data store as a key value pair in shared prefrence
 */

public class CustomerFragment extends Fragment implements MyListener,
		View.OnClickListener,PreferencesInterface {
	private ProgressDialog pDialog;
	private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;
	View rootView;
	private EditText et_email, et_password;
	private Button login;
	private String email;
	private String password;
	private TextView tv_forgot_password, tv_newuser;
	private int success;
	private String uid;
	SharedPreferences sharedpreferences;
	private String userId;
	private String response, user_id;
	private String user_email;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(CheckConnection.isConnected(getActivity())){
			// sharedpreferences is assigned only on this connected path, and LoginUser, which
			// writes to it, can only be started from the form built on this path.
			sharedpreferences = getActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
			
			// user login 
				userId = sharedpreferences.getString("userId", "");
				// An empty string, the default for a missing key, means nobody is logged in; a
				// stored id opens MoneyActivity, yet the form below is still built and returned.
				if (!userId.equals("")) {
					Intent intent = new Intent(getActivity(), MoneyActivity.class);
					startActivity(intent);
				}
				/*
				* initialization 
				* */
				rootView = inflater.inflate(R.layout.activity_login, container,
						false);

				et_email = (EditText) rootView
						.findViewById(R.id.et_userloginemail);
				et_password = (EditText) rootView
						.findViewById(R.id.et_userloginpassword);
				tv_forgot_password = (TextView) rootView
						.findViewById(R.id.tv_userforgotpassword);
				tv_newuser = (TextView) rootView.findViewById(R.id.tv_usernewaccount);
				login = (Button) rootView.findViewById(R.id.buttonuserlogin);
				login.setOnClickListener(this);
				tv_forgot_password.setOnClickListener(this);
				tv_newuser.setOnClickListener(this);
		}else {
			 
			// No listeners are attached when offline, so no onClick branch can run from this view.
			rootView = inflater.inflate(R.layout.fragment_offline, container,
					false);
			
		}
	

		return rootView;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_userforgotpassword:

			Intent intent = new Intent(getActivity(),
					UserForgotPasswordActivity.class);
			startActivity(intent);

			break;
		case R.id.buttonuserlogin:
			/*
			 * login button: check that email and password are entered
			 * 
			 */
			email = et_email.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// Both values were trimmed, so input of only spaces is rejected like an empty field,
			// and the posted values carry no outer spaces.
			if (email.equals("")) {
				Toast t = Toast.makeText(getActivity(), "Enter valid email",
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else if (password.equals("")) {

				Toast t = Toast.makeText(getActivity(), "Enter valid password",
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}  else {
				new LoginUser().execute();
			}
			break;

		case R.id.tv_usernewaccount:
			Intent intentnewuser = new Intent(getActivity(),
					GetRegistrationOTPActivity.class);
			startActivity(intentnewuser);
			break;
		}

	}

	/**
	 * The progress dialog is created in onPreExecute, so onPostExecute can rely on it existing.
	 */
	private class LoginUser extends AsyncTask<String, Void, Boolean> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Login please wait...");
			dialog.setIndeterminate(false);
			dialog.setCancelable(true);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			try {
				JSONObject json = jParser.makeHttpRequest("https://shop.example/android/user_login",
						"POST", params);
				// success is kept in a field so that onPostExecute can read it; any value other
				// than 1 is a refusal, whose message goes into response.
				success = json.getInt("success");
				if (success == 1) {

					Log.d("user  : ", json.toString());
					vjsonArray = json.getJSONArray("user");
					// If the array holds several users, the last one's id and email win; an empty
					// array leaves user_id and user_email as they were.
					for (int i = 0; i < vjsonArray.length(); i++) {
						JSONObject c = vjsonArray.getJSONObject(i);
						user_id = c.getString("id");
						user_email = c.getString("email");
					}
				} else {
					response = json.getString("message");
				}

			} catch (Exception e) {
				// A missing key, a null response or a network error ends here, and onPostExecute
				// then reports failure whatever success holds.
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog was made cancelable, so it may already be gone; dismiss is called only if
			// it still shows.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Both checks are needed, because result is also true when the server answered with a
			// refusal.
			if (result && success == 1) {
				Toast.makeText(getActivity(), "login success..", Toast.LENGTH_LONG).show();
				SharedPreferences.Editor editor = sharedpreferences.edit();
				
				// clear and the first commit erase every key in UserPrefs, including the city that
				// the product lists read, before the two login keys are written and committed.
				editor.clear();
				editor.commit();
				editor.putString("emailKey", user_email);
				editor.putString("userId", user_id);

				editor.commit();
				// MoneyActivity opens only when the commit just above left a userId entry in the
				// preferences.
				if (sharedpreferences.contains("userId")) {
					Intent i = new Intent(getActivity(), MoneyActivity.class);

					startActivity(i);
				}
			} else {
				// The same text is shown for a refusal and for a thrown error.
				Toast.makeText(getActivity(), "fail to login ..", Toast.LENGTH_LONG).show();
			}
		}
	}

}
