/*
 * Inflates the detail layout and writes one text block from the argument bundle: the description,
 * a blank line, then one labelled line each for color, size, quantity, offers and other details.
 */
package com.dorrono.shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The product's full description and details, from the same arguments as ProductSlider. */
public class ProductDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product_detail,
				container, false);
		// Arguments must be set before the view is built. A key missing from them prints as null
		// in the text.
		Bundle b = getArguments();
		((TextView) rootView.findViewById(R.id.textViewProductDetail)).setText(b
				.getString("p_desc")
				+ "\n\nColor: " + b.getString("p_color")
				+ "\nSize: " + b.getString("p_size")
				+ "\nQuantity: " + b.getString("p_qty")
				+ "\nOffers: " + b.getString("offers")
				+ "\nOther details: " + b.getString("other_details"));
		return rootView;
	}
}
