/*
 * Fills one text view with three labelled lines built from the p_title, v_title and price extras;
 * a missing extra shows as null.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The order just placed. */
public class SummeryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summery);
		getActionBar().setTitle("Order Summary");
		TextView summary = (TextView) findViewById(R.id.textViewSummery);
		summary.setText("Product: " + getIntent().getStringExtra("p_title")
				+ "\nSeller: " + getIntent().getStringExtra("v_title")
				+ "\nPrice: Rs. " + getIntent().getStringExtra("price"));
	}
}
