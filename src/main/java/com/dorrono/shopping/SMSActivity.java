/*
 * Lets the user text the seller of the product whose id arrives as the "id" extra. onCreate starts
 * GetVendorData, which posts that id to the vendor info service and stores the seller's mobile in
 * vendor_m. The send button then opens the SMS app addressed to vendor_m, with the typed message
 * prefilled.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import org.json.JSONArray;

/** Bargain by SMS: a message to the product's seller. */
public class SMSActivity extends Activity {
	private JSONParser jParser = new JSONParser();
	private EditText et_message;
	/**
	 * vendor_m starts empty, so until the lookup fills it the smsto URI carries no number.
	 */
	private String pro_id, vendor_m = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		getActionBar().setTitle("Bargain");
		pro_id = getIntent().getStringExtra("id");
		et_message = (EditText) findViewById(R.id.et_smsmessage);
		Button send = (Button) findViewById(R.id.buttonsmssend);
		new GetVendorData().execute();
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = et_message.getText().toString().trim();
				// The message is trimmed first, so one made only of spaces is refused too.
				if (message.equals("")) {
					Toast t = Toast.makeText(SMSActivity.this,
							"Enter your message", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					Intent sms = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("smsto:" + vendor_m));
					sms.putExtra("sms_body", message);
					startActivity(sms);
				}
			}
		});
	}

	private class GetVendorData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", pro_id));
			try {
				// A null answer from makeHttpRequest makes getJSONArray throw, and the catch turns
				// that into false. A reply without a vendor array does the same.
				JSONArray vendor = jParser.makeHttpRequest(
						"http://shop.example/android/getVendorInfo", "POST",
						params).getJSONArray("vendor");
				// With several entries, the mobile of the last one is kept.
				for (int i = 0; i < vendor.length(); i++) {
					vendor_m = vendor.getJSONObject(i).getString("mobile");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
}
