/*
 * Drives the account screens under Robolectric, with Shop.start called once before all tests in
 * the class. Each test builds activities with setupActivity, types into their fields and clicks,
 * then checks toasts, started activities and the "UserPrefs" preferences. Checks made on the
 * device are asserted at once, while answers that need the server go through toast, which hands
 * Shop.until a condition on the latest toast. Shop.outOfReach wraps steps whose expected result is
 * a failure toast.
 */
package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, sign-up, forgot password, city, refer a friend and the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void server() throws Exception {
		Shop.start();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and the keys are read by their stored names.
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void toast(final String text) throws Exception {
		// Server answers come through background tasks, so this waits on the condition instead of
		// reading the latest toast at once.
		Shop.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through the login screen, which then opens the account. */
	private static LoginActivity login(String email, String password) throws Exception {
		// Each call builds a fresh LoginActivity, so typing from an earlier call never carries
		// over.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_userloginemail, email);
		type(login, R.id.et_userloginpassword, password);
		login.findViewById(R.id.buttonuserlogin).performClick();
		return login;
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPasswordAndOpensTheAccount() throws Exception {
		// Both refusals come before any request: the empty email first, then the empty password.
		LoginActivity login = login("", "");
		assertEquals("Enter valid email", ShadowToast.getTextOfLatestToast());
		login = login("demo@mail.example", "");
		assertEquals("Enter valid password", ShadowToast.getTextOfLatestToast());
		// The forgot-password and new-account links open their screens from the same login screen.
		login.findViewById(R.id.tv_userforgotpassword).performClick();
		Shop.next(login, UserForgotPasswordActivity.class);
		login.findViewById(R.id.tv_usernewaccount).performClick();
		Shop.next(login, GetRegistrationOTPActivity.class);

		// The server refuses a wrong password. The right one stores userId 1 and the email, then
		// moves on to the account.
		login("demo@mail.example", "wrong");
		toast("fail to login ..");
		login = login("demo@mail.example", "demo1234");
		toast("login success..");
		Shop.next(login, MoneyActivity.class);
		assertEquals("1", prefs().getString("userId", ""));
		assertEquals("demo@mail.example", prefs().getString("emailKey", ""));

		// Once signed in, a new login screen goes straight on to the account.
		Shop.next(Robolectric.setupActivity(LoginActivity.class), MoneyActivity.class);
		final LoginActivity signedIn = login;
		// Clicking login again on the earlier screen is expected to end in the failure toast here.
		Shop.outOfReach(() -> {
			signedIn.findViewById(R.id.buttonuserlogin).performClick();
			toast("fail to login ..");
		});
	}

	@Test
	public void signUpChecksItsFieldsSendsTheOtpRegistersAndTheAccountLogsIn() throws Exception {
		// Request counts are taken before the flow, so the checks at the end count only this run's
		// calls.
		int otps = Shop.requests("https shopping.example", "/android/get_customer_registration_otp");
		int registrations = Shop.requests("https shop.example", "/android/user_registration");
		GetRegistrationOTPActivity otp = Robolectric.setupActivity(GetRegistrationOTPActivity.class);
		type(otp, R.id.et_userOTP_email, "not an email");
		otp.findViewById(R.id.buttonuserOTP).performClick();
		assertEquals("Enter valid email", ShadowToast.getTextOfLatestToast());
		type(otp, R.id.et_userOTP_email, "demo@mail.example");
		otp.findViewById(R.id.buttonuserOTP).performClick();
		assertEquals("Enter valid mobile", ShadowToast.getTextOfLatestToast());
		type(otp, R.id.et_userOTPmobile, "9876543210");
		otp.findViewById(R.id.buttonuserOTP).performClick();
		toast("You are already registered with us..");

		// nanoTime makes the address new on each run, so the OTP is sent instead of the
		// already-registered answer.
		String email = "new" + System.nanoTime() + "@mail.example";
		type(otp, R.id.et_userOTP_email, email);
		otp.findViewById(R.id.buttonuserOTP).performClick();
		toast("OTP send successfully to your email..");
		UserRegistrationActivity register = Shop.follow(otp, UserRegistrationActivity.class);
		// The login link opens LoginActivity but leaves this screen usable for the rest of the
		// test.
		register.findViewById(R.id.tv_userregistrationlogin).performClick();
		Shop.next(register, LoginActivity.class);
		register.findViewById(R.id.buttonuserregistrationsubmit1).performClick();
		assertEquals("Enter valid OTP", ShadowToast.getTextOfLatestToast());
		// Picks an OTP sure to differ from the real one: if Shop.otp gives 000000 the test types
		// 111111, otherwise 000000. The password checks after it are asserted at once, and only
		// when both passwords match is this wrong OTP sent, failing with Fail to register..
		type(register, R.id.et_userregistration_OTP, "000000".equals(Shop.otp(email)) ? "111111" : "000000");
		register.findViewById(R.id.buttonuserregistrationsubmit1).performClick();
		assertEquals("Enter valid password", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_userregistration_password, "secret1");
		register.findViewById(R.id.buttonuserregistrationsubmit1).performClick();
		assertEquals("Re-enter password", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_userlregistration_Vpassword, "secret2");
		register.findViewById(R.id.buttonuserregistrationsubmit1).performClick();
		assertEquals("Password\tMismatch", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_userlregistration_Vpassword, "secret1");
		register.findViewById(R.id.buttonuserregistrationsubmit1).performClick();
		toast("Fail to register..");
		// The real OTP from Shop.otp now registers the account, and the new email with secret1
		// then logs in.
		type(register, R.id.et_userregistration_OTP, Shop.otp(email));
		register.findViewById(R.id.buttonuserregistrationsubmit1).performClick();
		toast("Registration Successfull..Login here");
		Shop.next(register, LoginActivity.class);

		LoginActivity login = login(email, "secret1");
		toast("login success..");
		Shop.next(login, MoneyActivity.class);
		// OTP requests rise by 2 (the already-registered demo email, then the new email), and
		// registrations by 2 (the wrong OTP, then the right one). The refusals asserted at once
		// add nothing.
		assertEquals(otps + 2, Shop.requests("https shopping.example",
				"/android/get_customer_registration_otp"));
		assertEquals(registrations + 2, Shop.requests("https shop.example",
				"/android/user_registration"));

		// With the fields still valid, sending the OTP inside outOfReach is expected to fail.
		Shop.outOfReach(() -> {
			otp.findViewById(R.id.buttonuserOTP).performClick();
			toast("Fail to send OTP..");
		});
	}

	@Test
	public void forgotPasswordRefusesAnEmptyEmailAndTellsTheServersAnswer() throws Exception {
		// An empty email is refused on the device. The two later toasts are the server's own
		// messages, shown as given.
		UserForgotPasswordActivity forgot = Robolectric.setupActivity(UserForgotPasswordActivity.class);
		forgot.findViewById(R.id.buttonuserforgotsubmit).performClick();
		assertEquals("Enter valid email", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.et_userforgotemail, "nobody@mail.example");
		forgot.findViewById(R.id.buttonuserforgotsubmit).performClick();
		toast("No account found for nobody@mail.example");
		type(forgot, R.id.et_userforgotemail, "demo@mail.example");
		forgot.findViewById(R.id.buttonuserforgotsubmit).performClick();
		toast("A password reset mail has been sent to demo@mail.example");
	}

	@Test
	public void choosingACityStoresItAndReturnsHome() throws Exception {
		CityActivity city = Robolectric.setupActivity(CityActivity.class);
		final ListView list = (ListView) city.findViewById(R.id.listViewcity);
		// The list fills in later, so the test waits until it holds three cities; index 1 is then
		// Riverton.
		Shop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Riverton", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set Riverton as your current city.", shadowOf(alert).getMessage());
		// Confirming the dialog stores the city and returns to MainActivity.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shop.next(city, MainActivity.class);
		assertEquals("Riverton", prefs().getString("city", ""));
	}

	@Test
	public void referAFriendSendsASignedOutUserToLoginRefusesAnEmptyEmailAndInvites()
			throws Exception {
		// With no stored user, the refer screen starts LoginActivity and finishes itself.
		AppPromotionActivity refer = Robolectric.setupActivity(AppPromotionActivity.class);
		Shop.next(refer, LoginActivity.class);
		assertTrue(refer.isFinishing());

		// Signs in by writing the keys directly instead of going through login.
		prefs().edit().putString("userId", "1").putString("emailKey", "demo@mail.example").commit();
		refer = Robolectric.setupActivity(AppPromotionActivity.class);
		refer.findViewById(R.id.buttoninvitefriend).performClick();
		assertEquals("Enter valid email", ShadowToast.getTextOfLatestToast());
		// A new friend address on each run, so each invite goes to an address not used before.
		String friend = "friend" + System.nanoTime() + "@mail.example";
		type(refer, R.id.et_apppromotionemail, friend);
		refer.findViewById(R.id.buttoninvitefriend).performClick();
		toast("Invitation sent to " + friend);
	}

	@Test
	public void theAccountShowsTheSignedInEmailAndOpensReferFriend() throws Exception {
		prefs().edit().putString("userId", "1").putString("emailKey", "demo@mail.example").commit();
		MoneyActivity account = Robolectric.setupActivity(MoneyActivity.class);
		assertEquals("demo@mail.example",
				((TextView) account.findViewById(R.id.textViewMoneyEmail)).getText().toString());
		account.findViewById(R.id.buttonMoneyRefer).performClick();
		Shop.next(account, AppPromotionActivity.class);
		// After the refer screen, no other activity has been started.
		assertNull(shadowOf(account).getNextStartedActivity());
	}
}
