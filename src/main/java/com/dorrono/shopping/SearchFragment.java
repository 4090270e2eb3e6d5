/*
 * Reads a search query and starts CustomSearch with it as the "query" extra.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/** The search screen: a query opens the matching products. */
public class SearchFragment extends Activity {
	private EditText et_query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getActionBar().setTitle("Search");
		et_query = (EditText) findViewById(R.id.editTextSearchQuery);
		Button go = (Button) findViewById(R.id.buttonSearchQuery);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes spaces alone count as empty, which shows the toast. It also
				// strips outer spaces from the query passed on, so "  shoes " goes out as "shoes".
				String query = et_query.getText().toString().trim();
				if (query.equals("")) {
					Toast t = Toast.makeText(SearchFragment.this,
							"Enter a product to search", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					Intent i = new Intent(SearchFragment.this, CustomSearch.class);
					i.putExtra("query", query);
					startActivity(i);
				}
			}
		});
	}
}
