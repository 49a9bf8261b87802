package app.Ixvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.WebController.WebManager;

public class OrderListTest extends ShopTest {

	/** a finished order of one product, placed through the shop's order calls */
	static String placeOrder(String member, String gCode) throws Exception {
		String oid = WebManager.openUrl("http://shop.example/app/startorder.php?mb_id=" + member).substring(3);
		WebManager.openUrl("http://shop.example/app/addorder.php?mb_id=" + member + "&oid=" + oid + "&g_code=" + gCode + "&g_cnt=1");
		WebManager.openUrl("http://shop.example/app/endorder.php?oid=" + oid + "&pay_method=cash");
		return oid;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheMembersFinishedOrdersPagesOnAndOpensTheDetail() throws Exception {
		String oldest = placeOrder("hana", "G001");
		String newest = null;
		for (int i = 0; i < 10; i++) newest = placeOrder("hana", "G002");
		placeOrder("demo_user", "G003");
		saveLogin("hana", "hana-pass-2026");

		OrderList orders = Robolectric.buildActivity(OrderList.class).setup().get();
		settle();
		ListView list = orders.findViewById(R.id.ListView);
		assertEquals(10, CategoryTest.rows(list).getCount());
		View row = CategoryTest.rows(list).getView(0, null, list);
		assertEquals(newest, text(row, R.id.Oid));
		assertEquals("Cafe Latte", text(row, R.id.O_subject));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.Buy_date));

		View more = orders.findViewById(R.id.List_Footer_More);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		settle();
		assertEquals(11, CategoryTest.rows(list).getCount());
		assertEquals(View.GONE, more.getVisibility());

		list.performItemClick(null, 10, 10);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		String url = "http://shop.example/app/orderdetail.php?oid=" + oldest + "&lang=en";
		assertEquals(url, detail.getStringExtra("FULLURL"));
		ShowWebview page = Robolectric.buildActivity(ShowWebview.class, detail).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl());
		assertEquals("Cart", ((TextView) page.findViewById(R.id.Title)).getText().toString());
	}

	@Test
	public void showWebviewLoadsAUrlUnderTheShopRootBackFinishesAndItsOneTitleHidesTheHeader() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebview.class)
				.putExtra("TITLE", "Notices").putExtra("URL", "/app/web_noticelist.php");
		ShowWebview page = Robolectric.buildActivity(ShowWebview.class, intent).setup().get();

		assertEquals("http://shop.example/app/web_noticelist.php", shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl());
		page.findViewById(R.id.Back).performClick();
		assertTrue(page.isFinishing());

		intent.putExtra("TITLE", "\ufffd\u0339\ufffd\ufffd\ufffd \ufffd\ufffd\u0238");
		page = Robolectric.buildActivity(ShowWebview.class, intent).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.Header).getVisibility());
	}
}
