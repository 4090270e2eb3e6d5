/*
 * Turns the "promotion" array of a JSON response into PromotionModel items. Each item keeps the
 * vendor id, the type and an image URL built from a fixed vendor-promotion folder plus the entry's
 * image name.
 */
package com.dorrono.json;

import com.dorrono.model.PromotionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReaderPromo {
	
	
	
	public static List<PromotionModel> getHome(JSONObject jsonobj) throws JSONException {
		List<PromotionModel> products = new ArrayList<PromotionModel>();

		// A missing array, or any entry lacking one of the three keys, throws JSONException and no
		// list is returned. An empty array gives an empty list.
		JSONArray jsonArray = jsonobj.getJSONArray("promotion");
		for (int i = 0; i < (jsonArray.length()); i++) {
			PromotionModel product = new PromotionModel();

			JSONObject productObj = jsonArray.getJSONObject(i);

			product.setV_id(productObj.getString("vendor_id"));
			product.setType(productObj.getString("type"));
			product.setImage("http://shop.example/uploads/vendor_promotion/"+productObj.getString("image"));
			
			products.add(product);
		}
		return products;
	}

}
