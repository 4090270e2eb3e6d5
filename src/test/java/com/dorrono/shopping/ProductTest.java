/*
 * Tests a product's screens: the slider page reached from a category list, the info page opened by
 * id, the coupon, checkout with its promo code and order, and the bargain-by-SMS screen. Buttons
 * are tapped, and each intent they start is checked with Shop.next or followed into the next
 * activity with Shop.follow. Checkout reads its product from the UserPrefs preferences, which the
 * slider's Buy button writes and the checkout test fills directly. Shop failures are covered by
 * running pages inside Shop.outOfReach and waiting for progress bars to hide or for a failure
 * toast.
 */
package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A product's pages and what they open. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@BeforeClass
	public static void server() throws Exception {
		Shop.start();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Mode 0 is MODE_PRIVATE. The same file is written by the slider's Buy button and read by
	 * checkout.
	 */
	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences("UserPrefs", 0);
	}

	/** Presses the device's Back key, as a phone sends it. */
	private static void back(Activity activity) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Shop.settle();
	}

	@Test
	public void aProductFromAListShowsItsDetailsAndOpensCouponSellerAndBuy() throws Exception {
		Shop.city("Riverton");
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("id", "2")).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.gridViewProducts);
		// Clicking needs a laid-out child row, not just adapter data, so the test waits for the
		// grid to have children.
		Shop.until(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.textViewProductListTitle).performClick();
		NewProductActivity product = Shop.follow(list, NewProductActivity.class);
		assertEquals("Wireless Earbuds", text(product, R.id.textViewSliderName));
		assertEquals("Rs. 3150", text(product, R.id.textViewSliderPrice));

		product.findViewById(R.id.buttonSliderDetails).performClick();
		Shop.settle();
		assertTrue(text(product, R.id.textViewProductDetail).contains("Color: Black"));
		// This first Back only closes the details and leaves the product page open. The later
		// Back, after Buy, finishes the activity, so the order of these steps matters.
		back(product);
		assertEquals("Wireless Earbuds", text(product, R.id.textViewSliderName));
		assertFalse(product.isFinishing());

		product.findViewById(R.id.buttonSliderCoupon).performClick();
		Intent coupon = Shop.next(product, CouponActivity.class);
		assertEquals("4", coupon.getStringExtra("id"));
		assertEquals("BUDS30", coupon.getStringExtra("code"));
		product.findViewById(R.id.buttonSliderSeller).performClick();
		assertEquals("2", Shop.next(product, ActivityVendorProfile.class).getStringExtra("id"));
		product.findViewById(R.id.buttonSliderBuy).performClick();
		Shop.next(product, CheckoutActivity.class);
		// Buy stores the product's id, seller id, title and price without the Rs. prefix, ready
		// for checkout.
		assertEquals("4", prefs(product).getString("pid", ""));
		assertEquals("2", prefs(product).getString("vid", ""));
		assertEquals("Wireless Earbuds", prefs(product).getString("p_title", ""));
		assertEquals("3150", prefs(product).getString("mrp", ""));
		back(product);
		assertTrue(product.isFinishing());
	}

	@Test
	public void aProductByIdShowsItsInfoAndOpensSellerShareSmsCallAndCheckout() throws Exception {
		final ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class,
				new Intent().putExtra("id", "5")).setup().get();
		// The product image being set marks the page as loaded before its text fields are read.
		Shop.until(() -> ((ImageView) info.findViewById(R.id.imageViewProductImageView))
				.getDrawable() != null);
		assertEquals("Smart Watch", text(info, R.id.textViewProductName));
		assertEquals("Rs. 9000", text(info, R.id.textViewMRP));
		// A price of 9000 with 15% off gives 9000 × 0.85 = 7650, which is the best deal shown and
		// the price checkout later takes.
		assertEquals("15%", text(info, R.id.textViewDiscount));
		assertEquals("Rs. 7650", text(info, R.id.textViewBestDeal));
		assertEquals("Color: Silver | Size: 42 mm | Other details: Water resistant ",
				text(info, R.id.textViewProductColor));
		assertTrue(shadowOf((WebView) info.findViewById(R.id.webViewProductDesc)).getLastLoadData()
				.data.contains("counts steps"));

		info.findViewById(R.id.buttonproductinfosellerinfo).performClick();
		assertEquals("4", Shop.next(info, VendorDetailPage.class).getStringExtra("id"));
		info.findViewById(R.id.buttonproductinfobargin).performClick();
		// The share button starts a chooser, and the actual share intent is inside the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Checkout Deal,http://shop.example/product/product_details/5",
				share.getStringExtra(Intent.EXTRA_TEXT));
		info.findViewById(R.id.buttonsubmitPdetailsbargin).performClick();
		assertEquals("5", Shop.next(info, SMSActivity.class).getStringExtra("id"));
		// The tap sits inside the wait so it is retried until it starts a dial intent for the
		// seller's number. A tap that starts nothing gives null and is tried again.
		Shop.until(() -> {
			info.findViewById(R.id.buttonsubmitPdetailscall).performClick();
			Intent call = shadowOf(info).getNextStartedActivity();
			return call != null && Intent.ACTION_DIAL.equals(call.getAction())
					&& "tel:5550404004".equals(call.getDataString());
		});

		info.findViewById(R.id.buttonsubmitdetailsbuy).performClick();
		CheckoutActivity checkout = Shop.follow(info, CheckoutActivity.class);
		// Checkout takes the best deal price, not the MRP.
		assertEquals("7650", text(checkout, R.id.checkout_pprice));
		assertEquals("Smart Watch", text(checkout, R.id.checkout_pname));
	}

	@Test
	public void theCouponShowsTheCodeAndTheSellersContacts() throws Exception {
		final CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class,
				new Intent().putExtra("id", "5").putExtra("code", "WATCH15")).setup().get();
		// The shop name arriving marks the seller's details as loaded before the other fields are
		// read.
		Shop.until(() -> text(coupon, R.id.textViewShopName).equals("Northport Gadgets"));
		assertEquals("WATCH15", text(coupon, R.id.textViewCouponCode));
		assertEquals("Mobile:5550404004", text(coupon, R.id.textViewShopMobile));
		assertTrue(text(coupon, R.id.textViewShopPhone).startsWith("Phone:"));
		assertTrue(text(coupon, R.id.textViewAddressShop1).startsWith("Address:"));
		assertTrue(text(coupon, R.id.textViewAddressShop2).contains("Northport"));
	}

	@Test
	public void withTheShopOutOfReachTheProductAndCouponPagesStopLoading() throws Exception {
		Shop.outOfReach(() -> {
			final ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class,
					new Intent().putExtra("id", "5")).setup().get();
			final CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class,
					new Intent().putExtra("id", "5").putExtra("code", "WATCH15")).setup().get();
			// Both pages must hide their progress bars after a load that fails to reach the shop.
			Shop.until(() -> info.findViewById(R.id.progressBarProductPage)
					.getVisibility() == View.GONE
					&& coupon.findViewById(R.id.progressBarCoupon).getVisibility() == View.GONE);
		});
	}

	/**
	 * Polls until the latest dialog shows exactly this message, so a dialog left over from an
	 * earlier step does not match. It returns the dialog so the caller can press its buttons.
	 */
	private static AlertDialog dialogSaying(final String message) throws Exception {
		Shop.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void checkoutRefusesABadMobileAppliesAPromoCodeAndPlacesTheOrder() throws Exception {
		// A plain activity is built only to reach UserPrefs, which the test fills the way the
		// slider's Buy button would before checkout starts.
		prefs(Robolectric.setupActivity(Activity.class)).edit().putString("pid", "5")
				.putString("vid", "4").putString("p_title", "Smart Watch").putString("mrp", "7650")
				.commit();
		CheckoutActivity checkout = Robolectric.setupActivity(CheckoutActivity.class);
		assertEquals("7650", text(checkout, R.id.checkout_pprice));
		// A five-digit number is refused as a mobile number.
		type(checkout, R.id.checkout_mobile, "12345");
		checkout.findViewById(R.id.checkout_submit).performClick();
		assertEquals("Please valid mobile", ShadowToast.getTextOfLatestToast());

		// Ticking the promo box reveals the code field. An empty code is refused with a toast, and
		// an unknown code with a dialog.
		checkout.findViewById(R.id.checkBoxForPromocode).performClick();
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.layoutPromocode).getVisibility());
		checkout.findViewById(R.id.ButtonApplyPromcode).performClick();
		assertEquals("Please enter valid promocode", ShadowToast.getTextOfLatestToast());
		type(checkout, R.id.editTextPromocode, "NOPE");
		checkout.findViewById(R.id.ButtonApplyPromcode).performClick();
		dialogSaying("Invalid promo code NOPE");
		type(checkout, R.id.editTextPromocode, "SAVE10");
		checkout.findViewById(R.id.ButtonApplyPromcode).performClick();
		dialogSaying("Promocode Applied Successfully...");
		// SAVE10 takes 10 off 7650, and the result is shown as a floating-point value, 7640.0.
		assertEquals("7640.0", text(checkout, R.id.checkout_pprice));

		// The log length and the order count are read first, so only this order's log text and
		// exactly one new save_order request are checked.
		int logged = Shop.log().length();
		int orders = Shop.requests("https shop-api.example", "/android/save_order");
		type(checkout, R.id.checkout_full_name, "Asha Rao");
		type(checkout, R.id.checkout_mobile, "9876543210");
		checkout.findViewById(R.id.checkout_submit).performClick();
		// Pressing the success dialog's positive button is what opens the summary.
		dialogSaying("Successfully place order").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SummeryActivity summary = Shop.follow(checkout, SummeryActivity.class);
		assertTrue(text(summary, R.id.textViewSummery).contains("Smart Watch"));
		assertTrue(text(summary, R.id.textViewSummery).endsWith("Price: Rs. 7640.0"));
		assertTrue(Shop.log().substring(logged)
				.contains("product 5 for Asha Rao at 7640.0, promo code SAVE10"));
		assertEquals(orders + 1, Shop.requests("https shop-api.example", "/android/save_order"));

		// Submitting again while the shop is unreachable must end with the failed-to-save toast.
		Shop.outOfReach(() -> {
			checkout.findViewById(R.id.checkout_submit).performClick();
			Shop.until(() -> "Failed to save".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void bargainBySmsRefusesAnEmptyMessageAndTextsTheSeller() throws Exception {
		final SMSActivity sms = Robolectric.buildActivity(SMSActivity.class,
				new Intent().putExtra("id", "5")).setup().get();
		sms.findViewById(R.id.buttonsmssend).performClick();
		// An empty message is refused with a toast, and no text is sent.
		assertEquals("Enter your message", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.et_smsmessage, "Would you take 7000?");
		// The send is retried inside the wait until the started intent is addressed to the
		// seller's number and carries the typed text as sms_body.
		Shop.until(() -> {
			sms.findViewById(R.id.buttonsmssend).performClick();
			Intent send = shadowOf(sms).getNextStartedActivity();
			return "smsto:5550404004".equals(send.getDataString())
					&& "Would you take 7000?".equals(send.getStringExtra("sms_body"));
		});
	}
}
