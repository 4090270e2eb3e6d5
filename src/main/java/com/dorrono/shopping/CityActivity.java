/*
 * Loads a list of city names from the server and saves the one the user confirms as "city" in the
 * "UserPrefs" preferences before opening MainActivity. onCreate starts CityUser only when a
 * connection is available. Its background step fills city_list, and its onPostExecute then wraps
 * that list in an adapter for the ListView. A tap on a row looks up the name by position in that
 * same list and asks for confirmation in a dialog.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrono.utility.CheckConnection;
import com.dorrono.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityActivity extends Activity implements PreferencesInterface{
	private ListView list;
	/**
	 * Filled by CityUser before the adapter is built on it, so list positions map directly to
	 * indexes here.
	 */
	private ArrayList<String> city_list;
	// Creating JSON Parser object
	private JSONParser jParser = new JSONParser();
		
	
	private JSONArray vjsonArray = null;
	/**
	 * Written in the background step and read in onPostExecute to choose between showing the list
	 * and a failure toast.
	 */
	private int success;
	// shared preferences
	SharedPreferences sharedpreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		
		ActionBar ab=getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Set your City");
		city_list=new ArrayList<String>();
		list=(ListView)findViewById(R.id.listViewcity);
		// Offline, no request is made and the list stays empty.
		if (CheckConnection.isConnected(CityActivity.this)) {
			new CityUser().execute();
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int p, long arg3) {
				
				// Declared final so the dialog's OK listener can capture the tapped city.
				final String city=city_list.get(p);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CityActivity.this);
				
				builder.setMessage("Set "+city+" as your current city.")
						.setTitle("City").setCancelable(true).setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {
										
										// commit writes synchronously, so the new city is stored
										// before MainActivity starts; this activity is not
										// finished and stays on the back stack.
										sharedpreferences = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sharedpreferences.edit();
										editor.putString("city", city);
										editor.commit();
										Intent i=new Intent(CityActivity.this, MainActivity.class);
										startActivity(i);

									}
								});
				// Cancel only closes the dialog; nothing is saved.
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        	 		
	        	 		@Override
	        	 		public void onClick(DialogInterface dialog, int which) {

	        	 		}
	        	 	});
				AlertDialog alert = builder.create();
				alert.show();
			}

		
		});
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
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		    
		
	}
	/** method to handle mobile buttons click events */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls onBackPressed directly and returns false without passing the key to the
		// default handling; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private class CityUser extends AsyncTask<String, Void, Boolean> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CityActivity.this);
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
				// The request carries a single "email" parameter with an empty value.
				params.add(new BasicNameValuePair("email", ""));

				String url = "http://shop-api.example/android/get_city";
				JSONObject json = jParser.makeHttpRequest(url, "POST", params);

				success = json.getInt("success");
				// Cities are appended only when the server reports success, one list entry per
				// element of the "city" array.
				if (success == 1) {
					Log.d("user  : ", json.toString());
					vjsonArray = json.getJSONArray("city");
					for (int i = 0; i < vjsonArray.length(); i++) {
						JSONObject c = vjsonArray.getJSONObject(i);
						String city = c.getString("city");
							city_list.add(city);
						}
					}
					// Returns true even when success is not 1; onPostExecute looks at success
					// instead of result.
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

			// For example, a reply with three elements in "city" gives three rows in the list.
			if (success == 1) {
				//display city in list
				ArrayAdapter<String> ad = new ArrayAdapter<String>(CityActivity.this,
						android.R.layout.simple_list_item_1, city_list);
			list.setAdapter(ad);
			} else {
				Toast.makeText(CityActivity.this, "Fail to load cities..", Toast.LENGTH_LONG).show();
			}
		}
	}
}
