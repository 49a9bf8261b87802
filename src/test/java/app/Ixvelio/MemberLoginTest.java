/*
 * Robolectric tests of MemberLogin: the login form and its checks, logout and Back handling, the
 * pages loaded into its WebView, the app info screen, and how that WebView hands links to other
 * apps. openLoginForm reaches MemberLogin through GridMenu's settings button and shows the form.
 * login fills both fields, presses Login and settles the request. What MemberLogin stored is read
 * back through Session under "LOGIN".
 */
package app.Ixvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.WebController.Session;

public class MemberLoginTest extends ShopTest {

	/** GridMenu's settings button opens MemberLogin; the login form is shown by Btn_User */
	static MemberLogin openLoginForm() {
		GridMenu menu = GridMenuTest.open();
		menu.findViewById(R.id.Btn_Setting).performClick();
		// The intent that GridMenu recorded is turned into the activity by hand, since Robolectric
		// does not start it.
		MemberLogin login = Robolectric.buildActivity(MemberLogin.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.Btn_User).performClick();
		return login;
	}

	static void login(MemberLogin login, String id, String pw) {
		((EditText) login.findViewById(R.id.Login_Id)).setText(id);
		((EditText) login.findViewById(R.id.Login_Pw)).setText(pw);
		login.findViewById(R.id.Login).performClick();
		// Settle waits for any login request, so the caller's checks see the final toast and
		// session.
		settle();
	}

	static String text(MemberLogin login, int id) {
		return ((EditText) login.findViewById(id)).getText().toString();
	}

	@Test
	public void theDemoLoginPrefilledWithNoSavedLoginIsAcceptedAndShowsTheMenuPageAndAnUncheckedPwSaveKeepsNoPassword() {
		// Built on its own, with no login saved, the form still comes prefilled with demo_user.
		MemberLogin login = Robolectric.buildActivity(MemberLogin.class).setup().get();
		login.findViewById(R.id.Btn_User).performClick();
		assertEquals("demo_user", text(login, R.id.Login_Id));
		assertEquals(View.VISIBLE, login.findViewById(R.id.Login_Page).getVisibility());

		// Logging in with the prefilled values saves the login and switches from the form page to
		// the logged-on page.
		login.findViewById(R.id.Login).performClick();
		settle();
		assertEquals("demo_user", Session.readSession(login, "LOGIN").getString("ID"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.Logon_Page).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.Login_Page).getVisibility());

		// With Pw_Save unchecked, the ID is still saved but the stored password is blank.
		login.findViewById(R.id.Btn_User).performClick();
		((CheckBox) login.findViewById(R.id.Pw_Save)).setChecked(false);
		login.findViewById(R.id.Login).performClick();
		settle();
		assertEquals("demo_user", Session.readSession(login, "LOGIN").getString("ID"));
		assertEquals("", Session.readSession(login, "LOGIN").getString("PW"));
	}

	@Test
	public void wrongOrMissingCredentialsAreRefused() {
		MemberLogin login = openLoginForm();
		// A refused login leaves the previously saved demo login in place.
		login(login, "hana", "wrong");
		assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		assertEquals("demo_user", Session.readSession(login, "LOGIN").getString("ID"));

		// Empty fields are caught before any request. A blank ID gives the ID error even when a
		// password is present, and a blank password gives the password error.
		login(login, "", "x");
		assertEquals(login.getString(R.string.id_error), ShadowToast.getTextOfLatestToast());
		login(login, "hana", "");
		assertEquals(login.getString(R.string.pw_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheFieldsAndTheSavedLoginAndBackButtonOrKeyReturnsToTheMenuBeforeClosing() {
		MemberLogin login = openLoginForm();
		// Logout clears the saved ID as well as both fields.
		login.findViewById(R.id.Logout).performClick();
		assertEquals("", text(login, R.id.Login_Id));
		assertEquals("", text(login, R.id.Login_Pw));
		assertEquals("", Session.readSession(login, "LOGIN").getString("ID"));

		// Both the Back button and the Back key return from the form to the logged-on page. Only
		// Btn_Close finishes the activity.
		login.findViewById(R.id.Back).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.Logon_Page).getVisibility());
		login.findViewById(R.id.Btn_User).performClick();
		login.onBackPressed();
		assertEquals(View.VISIBLE, login.findViewById(R.id.Logon_Page).getVisibility());
		assertFalse(login.isFinishing());
		login.findViewById(R.id.Btn_Close).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void orderListAndNoticeLoadTheirPagesAndOrderListNeedsAnId() {
		MemberLogin login = openLoginForm();
		WebView page = login.findViewById(R.id.Register_View);
		login.findViewById(R.id.OrderList).performClick();
		// The order list URL carries the display width, the saved member ID and the language,
		// while the notice list carries only the width.
		assertEquals("http://shop.example/app/web_orderlist.php?displaywidth=320&mb_id=demo_user&lang=en",
				shadowOf(page).getLastLoadedUrl());
		login.findViewById(R.id.Notice).performClick();
		assertEquals("http://shop.example/app/web_noticelist.php?displaywidth=320", shadowOf(page).getLastLoadedUrl());

		login.findViewById(R.id.Btn_User).performClick();
		login.findViewById(R.id.Logout).performClick();
		// After logout there is no ID, so the order list shows a login prompt instead of loading.
		login.findViewById(R.id.OrderList).performClick();
		assertEquals(login.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appInfoOpensAppInfoWhoseMailButtonSendsMail() {
		MemberLogin login = openLoginForm();
		login.findViewById(R.id.AppInfo).performClick();
		App_Info info = Robolectric.buildActivity(App_Info.class, shadowOf(login).getNextStartedActivity()).setup().get();

		info.findViewById(R.id.Btn_Mail).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity();
		// The mail button starts a SENDTO intent whose data is a mailto address.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@shop.example", mail.getDataString());
		info.findViewById(R.id.Back).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void linksInAPageBecomeIntentsAndTheSpinnerShowsWhileLoading() {
		MemberLogin login = openLoginForm();
		WebView page = login.findViewById(R.id.Register_View);
		WebViewClient client = shadowOf(page).getWebViewClient();

		// tel maps to DIAL, mailto and sms map to SENDTO, and geo maps to VIEW. Each link is
		// overridden and started as an intent carrying the link as its data.
		String[][] links = { { "tel:0312345678", Intent.ACTION_DIAL }, { "mailto:help@shop.example", Intent.ACTION_SENDTO },
				{ "sms:0312345678", Intent.ACTION_SENDTO }, { "geo:35.68,139.76", Intent.ACTION_VIEW } };
		for (String[] link : links) {
			assertTrue(client.shouldOverrideUrlLoading(page, link[0]));
			Intent intent = shadowOf(login).getNextStartedActivity();
			assertEquals(link[1], intent.getAction());
			assertEquals(link[0], intent.getDataString());
		}
		// An http link is not overridden, so the WebView loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(page, "http://shop.example/app/web_noticelist.php"));

		// The client shows a spinner dialog when a page starts loading and dismisses it when
		// loading finishes.
		client.onPageStarted(page, "http://shop.example/app/web_noticelist.php", null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		client.onPageFinished(page, "http://shop.example/app/web_noticelist.php");
		assertFalse(spinner.isShowing());
	}
}
