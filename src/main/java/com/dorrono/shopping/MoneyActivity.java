/*
 * Fills the account screen from shared preferences and starts AppPromotionActivity when the refer
 * button is tapped.
 */
package com.dorrono.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** The signed-in account, with the way to refer a friend. */
public class MoneyActivity extends Activity implements PreferencesInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		getActionBar().setTitle("Account");
		TextView email = (TextView) findViewById(R.id.textViewMoneyEmail);
		// Shows the email stored under the key Email in MyPREFERENCES, or an empty string when
		// none is stored, as when no one has signed in.
		email.setText(getSharedPreferences(MyPREFERENCES, MODE_PRIVATE)
				.getString(Email, ""));
		Button refer = (Button) findViewById(R.id.buttonMoneyRefer);
		refer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoneyActivity.this,
						AppPromotionActivity.class));
			}
		});
	}
}
