/*
 * Robolectric tests that build MainMenu, Notice, MemberRegister and DialogView directly, and that
 * use the AppData message store on its own. The Notice tests read notices from the shop stub. The
 * empty case builds its own ShopServer from copies of the stub tables, points the proxy at it, and
 * restores the shared shop port afterwards.
 */
package app.Ixvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.Config.AppData;
import app.WebController.Session;
import shopstub.ShopServer;

/** Screens and the message store that nothing in the app starts: the host starts them. */
public class HostStartedTest extends ShopTest {

	@Test
	public void mainMenuButtonsOpenTheirScreensAndBackAsksToExit() {
		MainMenu main = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertEquals("demo_user", Session.readSession(main, "LOGIN").getString("ID"));

		// Each button only starts an activity, so the recorded intents are taken off one by one in
		// click order.
		main.findViewById(R.id.Btn_Menupan).performClick();
		assertEquals(GridMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.Btn_Orderlist).performClick();
		assertEquals(OrderList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.Btn_User).performClick();
		assertEquals(MemberLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back does not finish MainMenu; it shows an exit confirmation dialog.
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(main.getString(R.string.app_exit_title), shadowOf(exit).getTitle().toString());
	}

	@Test
	public void noticeShowsTheFirstNoticeAndClose() {
		Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
		settle();
		assertEquals("Welcome! Order at your table and we bring it to you.",
				((TextView) notice.findViewById(R.id.Notice_Memo)).getText().toString());
		notice.findViewById(R.id.Notice_Close).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void noticeFinishesWhenThereIsNone() throws Exception {
		// The other tables are copied unchanged so that only notices differ. The notices file
		// keeps just its header line, which leaves zero notices.
		Path dir = Files.createTempDirectory("shop");
		for (String table : new String[] { "products.tsv", "categories.tsv", "members.tsv" })
			Files.copy(Paths.get("stubs/shopstub", table), dir.resolve(table));
		Files.writeString(dir.resolve("notices.tsv"), "pop_code\tpop_content\n");
		ShopServer empty = new ShopServer(dir, 0);
		useProxyPort(empty.port());
		try {
			Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
			settle();
			// With no notice to show, Notice finishes itself once the request completes.
			assertTrue(notice.isFinishing());
		} finally {
			useProxyPort(shop.port());
			empty.stop();
		}
	}

	@Test
	public void memberRegisterGoesBackInItsPageBeforeItFinishes() {
		MemberRegister register = Robolectric.buildActivity(MemberRegister.class).setup().get();
		WebView page = register.findViewById(R.id.Register_Page);
		assertEquals("http://shop.example/app/register_form.php", shadowOf(page).getLastLoadedUrl());

		// While the page can go back, Back steps back inside the WebView and the activity stays
		// open. Once it cannot, Back finishes the activity.
		shadowOf(page).setCanGoBack(true);
		register.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(register.isFinishing());

		shadowOf(page).setCanGoBack(false);
		register.onBackPressed();
		assertTrue(register.isFinishing());
	}

	@Test
	public void pushMessageDialogShowsSenderAndMessageAndItsButtonFinishes() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), DialogView.class)
				.putExtra("SENDER", "Shop").putExtra("MESSAGE", "Your order is ready");
		DialogView view = Robolectric.buildActivity(DialogView.class, push).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is a ScrollView wrapping the message TextView. The text shows
		// the sender in brackets, then the message.
		TextView message = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals("[Shop] Your order is ready", message.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the work posted by the button click run before the finish is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFinishing());
	}

	@Test
	public void appDataCountsWhatItAddedByTypeAndNoneAfterPurge() {
		// The store needs to be opened and its table created before use. Purging first makes the
		// counts start from zero.
		AppData.openDatabase();
		AppData.createTable();
		AppData.purgeTable();
		AppData.addAppdata("1", "shop", "Shop", "push", "Your order is ready", "1");
		AppData.addAppdata("2", "shop", "Shop", "push", "Thank you", "1");
		AppData.addAppdata("3", "shop", "Shop", "notice", "Closed on Monday", "0");

		// Counts are per type, which is the fourth argument: two push rows and one notice row.
		assertEquals(2, AppData.selectAppdataCount("push"));
		assertEquals(1, AppData.selectAppdataCount("notice"));
		AppData.purgeTable();
		assertEquals(0, AppData.selectAppdataCount("push"));
		AppData.closeDatabase();
	}
}
