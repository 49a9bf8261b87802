/*
 * Robolectric tests of the Category screen: choosing a category filters GridMenu's grid, the list
 * loads in pages of ten with a More footer, a missing login falls back to the demo account, and
 * server notices open NoticePopup. openWithDemoLogin saves a demo login before building Category
 * and settles its requests. rows unwraps the adapter that ListView wraps around the footer, so the
 * counts cover category rows only.
 */
package app.Ixvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CategoryTest extends ShopTest {

	static Category openWithDemoLogin() {
		saveLogin("demo_user", "YOUR_DEMO_PASSWORD");
		Category category = Robolectric.buildActivity(Category.class).setup().get();
		settle();
		return category;
	}

	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aChosenCategoryReloadsTheGridAndSearchBringsAllBack() {
		GridMenu menu = GridMenuTest.open();
		menu.findViewById(R.id.Btn_Category).performClick();
		Intent request = shadowOf(menu).getNextStartedActivity();
		Category category = Robolectric.buildActivity(Category.class, request).setup().get();
		settle();

		((ListView) category.findViewById(R.id.Category_List)).performItemClick(null, 4, 4);
		// Picking position 4 finishes Category with a result rather than opening anything.
		assertTrue(category.isFinishing());
		// The result is handed to GridMenu by hand, because Robolectric does not pass it on.
		// GridMenu then reloads the grid with that category's 4 products.
		shadowOf(menu).receiveResult(request, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		settle();

		GridView grid = menu.findViewById(R.id.MyGrid);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Butter Croissant 280 \uffe5", GridMenuTest.cell(menu, 0));

		// With the keyword left as it was, Search drops the category filter and brings back all 28
		// products.
		menu.findViewById(R.id.Search).performClick();
		settle();
		assertEquals(28, grid.getAdapter().getCount());
		assertEquals("Espresso 350 \uffe5", GridMenuTest.cell(menu, 0));
	}

	@Test
	public void listsTopCategoriesDecodedWithMoreForAFullPage() {
		Category category = openWithDemoLogin();
		ListView list = category.findViewById(R.id.Category_List);
		View more = category.findViewById(R.id.List_Footer_More);

		// The first page has 10 rows, which is a full page, so More is shown. The next page adds
		// only 2, for 12 in all, which is fewer than a page, so More is hidden.
		assertEquals(10, rows(list).getCount());
		assertEquals(View.VISIBLE, more.getVisibility());
		TextView row = rows(list).getView(1, null, list).findViewById(R.id.Category_Name);
		// Row 1's name appears decoded, with a plain ampersand.
		assertEquals("Tea & Herbal", row.getText().toString());

		more.performClick();
		settle();
		assertEquals(12, rows(list).getCount());
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void withoutLoginTheDemoAccountListsTheCategories() {
		Category category = Robolectric.buildActivity(Category.class).setup().get();
		settle();

		assertTrue(ShadowToast.showedToast(category.getString(R.string.use_demo)));
		assertEquals(View.GONE, category.findViewById(R.id.Message).getVisibility());
		assertEquals(10, rows((ListView) category.findViewById(R.id.Category_List)).getCount());
	}

	@Test
	public void noticesOnTheServerOpenNoticePopupAndABlankCountOpensNone() throws Exception {
		Category category = openWithDemoLogin();
		Intent popup = shadowOf(category).getNextStartedActivity();
		assertEquals(NoticePopup.class.getName(), popup.getComponent().getClassName());

		NoticePopup notice = Robolectric.buildActivity(NoticePopup.class, popup).setup().get();
		WebView page = notice.findViewById(R.id.Notice_Page);
		assertEquals("http://shop.example/app/popup.php", shadowOf(page).getLastLoadedUrl());
		notice.findViewById(R.id.Notice_Popup_Close).performClick();
		assertTrue(notice.isFinishing());

		HttpServer blank = blankServer();
		useProxyPort(blank.getAddress().getPort());
		try {
			// When the server gives a blank notice count, no popup activity is started.
			assertNull(shadowOf(openWithDemoLogin()).getNextStartedActivity());
		} finally {
			useProxyPort(shop.port());
			blank.stop(0);
		}
	}
}
