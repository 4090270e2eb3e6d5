package com.dorrono.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorrono.model.PromotionModel;
import com.dorrono.shopping.MyListener;

import java.util.List;

/**
 * The vendor's own promotions: the same pages as the landing page's, which only show.
 */
public class VendorProfileSlider extends LandingPageSlider {

	public VendorProfileSlider(Activity activity, List<PromotionModel> products,
			MyListener listener) {
		super(activity, products, listener);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View image = (View) super.instantiateItem(container, position);
		image.setOnClickListener(null);
		return image;
	}
}
