/*
 * Posts the typed email to the forgot-password service and shows the service's message as a toast.
 * The click handler stores the trimmed email in a field, then starts ForgotPassword, whose
 * background step reads that field and writes response. onPostExecute runs on the UI thread after
 * that step and shows response only when the request succeeded.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrono.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** Asks the shop to mail a new password to the email given. */
public class UserForgotPasswordActivity extends Activity {
	private JSONParser jParser = new JSONParser();
	private EditText et_email;
	private String email;
	private String response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		getActionBar().setTitle("Forgot Password");
		et_email = (EditText) findViewById(R.id.et_userforgotemail);
		Button submit = (Button) findViewById(R.id.buttonuserforgotsubmit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = et_email.getText().toString().trim();
				// Only blank input is refused here. Any other text is sent as it is, and the
				// server's message reports the result.
				if (email.equals("")) {
					Toast t = Toast.makeText(UserForgotPasswordActivity.this,
							"Enter valid email", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					new ForgotPassword().execute();
				}
			}
		});
	}

	private class ForgotPassword extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			try {
				JSONObject json = jParser.makeHttpRequest(
						"http://shop.example/android/user_forgot_password",
						"POST", params);
				// A failed request leaves json null, so this line throws and the catch returns
				// false. A reply without a message field does the same.
				response = json.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On false no toast appears at all.
			if (result) {
				Toast.makeText(UserForgotPasswordActivity.this, response,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
