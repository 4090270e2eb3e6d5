/*
 * Checks three pieces outside the full screens: Utils.checkInternetConnection, CategoryAdapter's
 * row binding and reuse, and the two promotion JSON readers. The connection check answers through
 * a callback with a string. The check helper turns that callback into a return value by storing
 * the answer and waiting until one arrives. The reader tests parse the fixed two-entry PROMOTIONS
 * string, plus variants of it with one key removed or an empty array.
 */
package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrono.adapter.CategoryAdapter;
import com.dorrono.json.JsonReaderPromo;
import com.dorrono.json.JsonReaderV;
import com.dorrono.model.CategoryModel;
import com.dorrono.model.PromotionModel;
import com.dorrono.utility.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The connection check, the category rows and the promotion readers. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@BeforeClass
	public static void server() throws Exception {
		Shop.start();
	}

	/**
	 * An AtomicReference makes the answer visible to the waiting test, whichever thread calls
	 * back. Null means no answer has come yet, so the wait ends only once the callback has run
	 * with a non-null value.
	 */
	private static String check(Activity activity) throws Exception {
		final AtomicReference<String> answer = new AtomicReference<String>();
		Utils.checkInternetConnection(activity, answer::set);
		Shop.until(() -> answer.get() != null);
		return answer.get();
	}

	@Test
	public void theConnectionCheckIsTrueWhenThePageAnswersAndFalseOffline() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The request count is read before and after the check. This verifies that this one check
		// made exactly one request to the page, whatever earlier tests asked.
		int asked = Shop.requests("www.parse.com", "/");
		assertEquals("true", check(activity));
		assertEquals(asked + 1, Shop.requests("www.parse.com", "/"));
		// Clearing the active network info stands for being offline. The same activity is reused,
		// so connectivity is the only thing that differs between the two checks.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals("false", check(activity));
	}

	/**
	 * The image name comes from the id; for example, id 1 gives cat_1.png.
	 */
	private static CategoryModel category(String id, String title) {
		CategoryModel category = new CategoryModel();
		category.setCat_id(id);
		category.setCat_title(title);
		category.setImage("cat_" + id + ".png");
		return category;
	}

	@Test
	public void categoryRowsBindTitlesAndATapOpensTheRowsCategory() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();
		categories.add(category("1", "Fashion"));
		categories.add(category("2", "Electronics"));
		CategoryAdapter adapter = new CategoryAdapter(activity, R.layout.category_list_item, categories);
		FrameLayout parent = new FrameLayout(activity);
		// A null convertView makes the adapter inflate a fresh row.
		View row = adapter.getView(0, null, parent);
		assertEquals("Fashion", ((TextView) row.findViewById(R.id.textViewCatTextItem)).getText());
		// Both the image and the title open the category, and each tap must carry the id of the
		// row's current category.
		row.findViewById(R.id.imageViewCatImageItem).performClick();
		assertEquals("1", Shop.next(activity, ProductListActivity.class).getStringExtra("id"));

		// Passing the first row back as convertView for position 1 checks that the adapter reuses
		// the row. It also checks that both the title and the click target are rebound to the
		// second category.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("Electronics", ((TextView) row.findViewById(R.id.textViewCatTextItem)).getText());
		row.findViewById(R.id.textViewCatTextItem).performClick();
		assertEquals("2", Shop.next(activity, ProductListActivity.class).getStringExtra("id"));
	}

	/**
	 * Two entries, each with vendor_id, type and image, in a fixed order that the tests rely on.
	 */
	private static final String PROMOTIONS = "{\"promotion\":["
			+ "{\"vendor_id\":\"4\",\"type\":\"vendor\",\"image\":\"a.png\"},"
			+ "{\"vendor_id\":\"1\",\"type\":\"shop\",\"image\":\"b.png\"}]}";

	@Test
	public void promotionsAreReadInOrderWithTheirImageUrls() throws Exception {
		// Both readers keep the entries in array order and map vendor_id to v_id. JsonReaderPromo
		// builds image URLs under the vendor_promotion upload folder, and JsonReaderV builds them
		// under the promotion folder.
		List<PromotionModel> home = JsonReaderPromo.getHome(new JSONObject(PROMOTIONS));
		assertEquals(2, home.size());
		assertEquals("4", home.get(0).getV_id());
		assertEquals("vendor", home.get(0).getType());
		assertEquals("http://shop.example/uploads/vendor_promotion/a.png", home.get(0).getImage());
		assertEquals("1", home.get(1).getV_id());
		List<PromotionModel> vendor = JsonReaderV.getHome(new JSONObject(PROMOTIONS));
		assertEquals("http://shop.example/uploads/promotion/b.png", vendor.get(1).getImage());
		assertEquals("1", vendor.get(1).getV_id());
	}

	@Test
	public void aMissingKeyFailsTheParseAndAnEmptyArrayGivesAnEmptyList() throws Exception {
		// With type removed from the second entry, JsonReaderPromo throws but JsonReaderV still
		// returns both entries, so only the former needs type. With image removed, JsonReaderV
		// throws. An empty promotion array gives an empty list from both readers, not an
		// exception.
		JSONObject missingType = new JSONObject(PROMOTIONS.replace("\"type\":\"shop\",", ""));
		assertThrows(JSONException.class, () -> JsonReaderPromo.getHome(missingType));
		assertEquals(2, JsonReaderV.getHome(missingType).size());
		JSONObject missingImage = new JSONObject(PROMOTIONS.replace("\"image\":\"b.png\"", "\"x\":1"));
		assertThrows(JSONException.class, () -> JsonReaderV.getHome(missingImage));
		assertTrue(JsonReaderPromo.getHome(new JSONObject("{\"promotion\":[]}")).isEmpty());
		assertTrue(JsonReaderV.getHome(new JSONObject("{\"promotion\":[]}")).isEmpty());
	}
}
