/*
 * Turns the "promotion" array of a JSON response into PromotionModel items holding only the vendor
 * id and an image URL. The URL is a fixed promotion folder plus the entry's image name; no type is
 * set.
 */
package com.dorrono.json;

import com.dorrono.model.PromotionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReaderV {
	
	
	
	public static List<PromotionModel> getHome(JSONObject jsonobj) throws JSONException {
		List<PromotionModel> products = new ArrayList<PromotionModel>();

		// If the array or either key is missing in any entry, JSONException ends the whole parse.
		// Zero entries return an empty list.
		JSONArray jsonArray = jsonobj.getJSONArray("promotion");
		for (int i = 0; i < (jsonArray.length()); i++) {
			PromotionModel product = new PromotionModel();

			JSONObject productObj = jsonArray.getJSONObject(i);

			product.setV_id(productObj.getString("vendor_id"));
			product.setImage("http://shop.example/uploads/promotion/"+productObj.getString("image"));

			products.add(product);
		}
		return products;
	}

}
