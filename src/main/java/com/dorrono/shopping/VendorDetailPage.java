/*
 * Shows a vendor's information page in a WebView, with the address built from the intent's "id"
 * extra, when CheckConnection reports a network; otherwise it shows an offline layout. The WebView
 * client catches links to product detail pages and hands the product id and vendor id to
 * ForwardActivity, while every other link loads in the same WebView. Back and up both step back
 * through WebView history before leaving.
 */
package com.dorrono.shopping;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorrono.utility.CheckConnection;

public class VendorDetailPage extends Activity implements MyListener {

	private WebView webView;
	private ProgressBar loadingBar;
	private String web;
	/**
	 * Kept as a field so the link handler can pass it on as "vid".
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Connectivity is checked once, at creation; the page does not reload if the network comes
		// back later.
		if (CheckConnection.isConnected(this)) {
			setContentView(R.layout.fragment_vendor);

			id = getIntent().getStringExtra("id");
			web = "http://shop.example/search/vendor_info/" + id;

			ActionBar ab = getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);

			loadingBar = (ProgressBar) findViewById(R.id.progressBarvendor);
			webView = (WebView) findViewById(R.id.webViewvendor);

			startWebView(web);
		} else {
			setContentView(R.layout.fragment_offline);

			ActionBar ab = getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * method to start WebView
	 *
	 * @param url
	 */
	private void startWebView(String url) {

		webView.setWebViewClient(new WebViewClient() {
			public void onLoadResource(WebView view, String url) {
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.contains("http://shop.example/product/product_details/")) {
					String[] arr = url.split("//");
					// For a link whose part after "//" is host/product/product_details/42,
					// splitting on "/" puts "42" at index 3.
					String pid = arr[1].split("/")[3].trim();

					Intent myIntent = new Intent(VendorDetailPage.this, ForwardActivity.class);
					myIntent.putExtra("pid", pid);
					myIntent.putExtra("vid", id);
					startActivity(myIntent);
				} else
					view.loadUrl(url);

				// Returning true stops the WebView from loading the URL itself, which is why other
				// links are loaded explicitly with loadUrl.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				try {
					loadingBar.setVisibility(View.GONE);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Javascript inabled on webview
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("AndroidAllDeals");
		webView.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Routing up through onBackPressed makes it walk web history too.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// the offline layout has no WebView
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
