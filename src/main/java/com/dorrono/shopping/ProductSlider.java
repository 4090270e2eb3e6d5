/*
 * Renders one product from the fragment's argument bundle and sends its four buttons to onClick.
 * The bundle is kept in b so that onClick can read the ids and price when a button is tapped.
 * Details swaps in ProductDetailFragment through the hosting NewProductActivity. Coupon and Seller
 * start activities with ids as extras. Buy stores the product in shared preferences and opens
 * checkout.
 */
package com.dorrono.shopping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * The product NewProductActivity shows, from its arguments: image, name, price and short
 * description, with Details, Coupon, Seller and Buy.
 */
public class ProductSlider extends Fragment implements View.OnClickListener,
		PreferencesInterface {
	private Bundle b;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product_slider,
				container, false);
		b = getArguments();
		// image_path is appended to a fixed base URL, so it must be the file name relative to the
		// products uploads folder.
		Picasso.with(getActivity())
				.load("http://shop.example/uploads/products/"
						+ b.getString("image_path"))
				.into((ImageView) rootView.findViewById(R.id.imageViewSlider));
		((TextView) rootView.findViewById(R.id.textViewSliderName)).setText(b
				.getString("p_name"));
		((TextView) rootView.findViewById(R.id.textViewSliderPrice))
				.setText("Rs. " + b.getString("discount_price"));
		((TextView) rootView.findViewById(R.id.textViewSliderDesc)).setText(b
				.getString("short_desc"));
		rootView.findViewById(R.id.buttonSliderDetails).setOnClickListener(this);
		rootView.findViewById(R.id.buttonSliderCoupon).setOnClickListener(this);
		rootView.findViewById(R.id.buttonSliderSeller).setOnClickListener(this);
		rootView.findViewById(R.id.buttonSliderBuy).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		// This case returns rather than breaks, because no intent is built for it. The cast
		// requires the host activity to be NewProductActivity.
		case R.id.buttonSliderDetails:
			((NewProductActivity) getActivity()).switchContent(
					new ProductDetailFragment(), "pdt_detail_fragment");
			return;
		case R.id.buttonSliderCoupon:
			i = new Intent(getActivity(), CouponActivity.class);
			i.putExtra("id", b.getString("id"));
			i.putExtra("code", b.getString("coupon_code"));
			break;
		case R.id.buttonSliderSeller:
			i = new Intent(getActivity(), ActivityVendorProfile.class);
			i.putExtra("id", b.getString("v_id"));
			break;
		// Any other id lands here, which with the four buttons wired above can only be Buy.
		default:
			SharedPreferences.Editor editor = getActivity()
					.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
			// commit writes before it returns, so CheckoutActivity finds the product id, vendor
			// id, title and price when it starts.
			editor.putString(PID, b.getString("id"))
					.putString(VID, b.getString("v_id"))
					.putString(PTITLE, b.getString("p_name"))
					.putString(MRP, b.getString("discount_price")).commit();
			i = new Intent(getActivity(), CheckoutActivity.class);
		}
		startActivity(i);
	}
}
