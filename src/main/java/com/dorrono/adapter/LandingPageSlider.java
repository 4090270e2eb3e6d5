/*
 * Pages through a list of promotions for a ViewPager. instantiateItem builds an ImageView for a
 * position, has Picasso load that promotion's image into it, adds it to the container and returns
 * the view itself as the page key. isViewFromObject compares that key by identity, and destroyItem
 * removes it. VendorProfileSlider reuses these pages and clears their tap handler.
 */
package com.dorrono.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrono.model.PromotionModel;
import com.dorrono.shopping.ActivityVendorProfile;
import com.dorrono.shopping.MyListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page a promotion, showing its image. A tap opens the promoting vendor's profile.
 */
public class LandingPageSlider extends PagerAdapter {

	Activity activity;
	List<PromotionModel> products;

	public LandingPageSlider(Activity activity, List<PromotionModel> products,
			MyListener listener) {
		this.activity = activity;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView image = new ImageView(activity);
		// FIT_XY stretches the image to fill the page in both directions, ignoring its aspect
		// ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		Picasso.with(activity).load(products.get(position).getImage()).into(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(activity, ActivityVendorProfile.class);
				// position is captured as final, so each page opens the vendor of its own
				// promotion; the list is read at tap time, so it must still hold that position
				// then.
				myIntent.putExtra("id", products.get(position).getV_id());
				activity.startActivity(myIntent);
			}
		});
		// The pager shows only views the adapter has added to the container itself, so this must
		// happen before the view is returned.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
