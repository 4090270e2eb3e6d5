/*
 * Runs a CallBackFunction on an AsyncTask worker thread, passing an empty string and returning
 * null.
 */
package com.dorrono.utility;

import android.os.AsyncTask;

public class CustomAsynctask extends AsyncTask<Void, Void, String> {

	private CallBackFunction functionToCall;

	public CustomAsynctask(CallBackFunction f) {
		this.functionToCall = f;
	}

	@Override
	protected String doInBackground(Void... params) {
		functionToCall.FunctionToCall("");
		return null;
	}
}
