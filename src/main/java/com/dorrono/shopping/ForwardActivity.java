/*
 * Looks up one product by the id passed in the "pid" extra and hands its details on to
 * NewProductActivity, closing itself once the lookup ends. onCreate starts a GetData task only
 * when a connection is present; otherwise it shows a message and stays open with nothing loaded.
 * GetData shows a blocking dialog and posts the id to the server on a worker thread. It then
 * copies the fields of the reply's "details" object into this activity's fields, and on the main
 * thread packs them into the extras of the next screen. Those fields are the only hand-off between
 * the two threads, and they are read only after doInBackground returns.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForwardActivity extends Activity implements View.OnClickListener,MyListener{

	
	private String pro_name,pro_desc,image_path,mrp, discount, deal, pro_id,pro_color,coupon_code,p_qty;
	private String pro_offer="", pro_size="",pro_other_details="",short_desc;
	private String vendor_id = "";
	private String p_size;
	
	String vid,pid;
	int success;
	private JSONParser jParser = new JSONParser();
	private JSONArray vjsonArray = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward);
		
		// May be null if the extra is absent; it is sent as is in the "id" parameter.
		pid=getIntent().getStringExtra("pid");
		
		if (CheckConnection.isConnected(this)) {
			new GetData().execute();
		} 
	    else {
			
			Toast.makeText(
					this,
					"Please check internet connection..",
					Toast.LENGTH_LONG).show();
		}
		      		
	}
	
	
	
	
	


	/**
	 * Returning true without inflating anything gives an options menu with no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed, which finishes the activity, before the default
		// key handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){

			onBackPressed();

		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	@Override
	public void onClick(View v) {
		
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	
	
	
	/**
	 * Runs one request per activity start; its Boolean result tells onPostExecute whether every
	 * field below was read.
	 */
	private class GetData extends AsyncTask<String, Void, Boolean> {
		
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ForwardActivity.this);

			dialog.setMessage("Please wait...");

			dialog.setIndeterminate(false);

			// Not cancelable, so the user waits until onPostExecute dismisses it.
			dialog.setCancelable(false);

			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", pid));
            try {
            	
                JSONObject json = jParser
                        .makeHttpRequest(
                                "http://shopping.example/android/getProductInfo",
                                "POST", params);

                Log.d("All Products: ", json.toString());
                // Reparsed from its text so the reply is handled as a fresh object; any missing
                // key below throws and makes the task report false.
                JSONObject jsonMain = new JSONObject(json.toString());
                JSONObject jsonobject = jsonMain
                        .getJSONObject("details");
               
                        pro_id = jsonobject.getString("id");
						pro_name = jsonobject.getString("p_name");
						image_path = jsonobject.getString("image_path");
                        mrp = jsonobject.getString("p_price");
                        discount = jsonobject.getString("p_discount");
                        deal = jsonobject.getString("discount_price");
                        coupon_code = jsonobject.getString("coupon_code");
                        pro_desc = jsonobject.getString("p_description");
                        pro_color = jsonobject.getString("p_color");
    					p_qty = jsonobject.getString("p_qty");
    					pro_offer = jsonobject.getString("offers");
    					pro_size = jsonobject.getString("p_size");
    					pro_other_details = jsonobject.getString("other_details");
    					short_desc = jsonobject.getString("short_desc");
    					vendor_id = jsonobject.getString("vendor_id");
    					// Reads the same "p_size" key as pro_size; this is the field that is
    					// forwarded.
    					p_size = jsonobject.getString("p_size");
                      
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The dialog is dismissed before either branch, since both end by finishing this
			// activity.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (!result) {
				Toast.makeText(ForwardActivity.this, "Fail to load product..",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			 // These extra keys are the ones NewProductActivity is started with; "cat_name" is
			 // sent empty because no category is read from this reply.
			 Intent intent = new Intent(ForwardActivity.this,NewProductActivity.class);
			 intent.putExtra("id", pro_id);
		
			 intent.putExtra("image_path", image_path);
			 intent.putExtra("p_name", pro_name);
			
		 intent.putExtra("discount_price", deal);
			 intent.putExtra("p_qty", p_qty);
			 intent.putExtra("p_color", pro_color);
			 intent.putExtra("cat_name", "");
			 intent.putExtra("coupon_code", coupon_code);
			 intent.putExtra("offers", pro_offer);
			 intent.putExtra("other_details", pro_other_details);
			 intent.putExtra("p_desc", pro_desc);
			 intent.putExtra("short_desc", short_desc);
			 intent.putExtra("p_size", p_size);
			 intent.putExtra("v_id", vendor_id);
			// Finishing after startActivity means Back from the product screen skips this loading
			// screen.
			startActivity(intent);
			finish();
		}
	}

	
	
}
