/*
 * Shows the login screen by placing a CustomerFragment in content_frame under the title Login.
 */
package com.dorrono.shopping;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Hosts the login form. */
public class LoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		getActionBar().setTitle("Login");
		// Runs only on a fresh start. After recreation the fragment manager restores the fragment,
		// and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new CustomerFragment()).commit();
		}
	}
}
