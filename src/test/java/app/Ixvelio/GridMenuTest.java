/*
 * Robolectric tests of GridMenu's product grid: loading the products for the saved demo login,
 * images arriving through ImageDownLoader, keyword search, and a server that cannot be reached.
 * open launches GridMenu and settles its requests. cell renders one adapter item and joins its
 * name and price, and other test classes reuse both helpers to check the grid.
 */
package app.Ixvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.WebController.ImageDownLoader;
import app.WebController.Session;

public class GridMenuTest extends ShopTest {

	static GridMenu open() {
		GridMenu menu = Robolectric.buildActivity(GridMenu.class).setup().get();
		settle();
		return menu;
	}

	static String cell(GridMenu menu, int position) {
		GridView grid = menu.findViewById(R.id.MyGrid);
		// getView with a null convertView inflates a fresh cell, so the check does not depend on
		// which cells the grid has laid out.
		View v = grid.getAdapter().getView(position, null, grid);
		return ((TextView) v.findViewById(R.id.txt_name)).getText() + " " + ((TextView) v.findViewById(R.id.txt_price)).getText();
	}

	@Test
	public void showsTheShopsProductsForTheSavedDemoLogin() {
		GridMenu menu = open();

		assertEquals("demo_user", Session.readSession(menu, "LOGIN").getString("ID"));
		assertTrue(ShadowToast.showedToast(menu.getString(R.string.use_demo)));
		GridView grid = menu.findViewById(R.id.MyGrid);
		assertEquals(28, grid.getAdapter().getCount());
		// The grid lists 28 products, from Espresso at position 0 to Morning Set at 26.
		assertEquals("Espresso 350 \uffe5", cell(menu, 0));
		assertEquals("Morning Set 900 \uffe5", cell(menu, 26));

		ImageView image = grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item_image);
		// Before the bitmap arrives the cell shows the loading resource. waitUntil then polls
		// until the callback posted by the loader has replaced it with a bitmap.
		assertEquals(R.drawable.img_photo_loading, shadowOf(image.getDrawable()).getCreatedFromResId());
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void anImageIsSetOnlyWhileItsViewStillWantsIt() {
		// The activity is built without setup, because it only serves as a Context for the view
		// and the loader.
		GridMenu menu = Robolectric.buildActivity(GridMenu.class).get();
		ImageView image = new ImageView(menu);
		ImageDownLoader loader = new ImageDownLoader(menu);
		loader.setDownLoadingImage(R.drawable.img_photo_loading);
		loader.download(image, "http://shop.example/data/goods/coffee.png");
		// The second call replaces the URL the view wants, so the first image is dropped even if
		// it arrives, and the missing one never yields a bitmap.
		loader.download(image, "http://shop.example/data/goods/missing.png");

		// The main looper is idled repeatedly for a second, so callbacks that worker threads post
		// get a chance to run before the check.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.img_photo_loading, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aKeywordShowsOnlyTheProductsNamedByItAndNoMatchToastsNoData() {
		GridMenu menu = open();
		GridView grid = menu.findViewById(R.id.MyGrid);
		EditText keyWord = menu.findViewById(R.id.KeyWord);

		// Matching ignores case: "latte" finds three products, listed from Cafe Latte to Chai
		// Latte.
		keyWord.setText("latte");
		menu.findViewById(R.id.Search).performClick();
		settle();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Cafe Latte 480 \uffe5", cell(menu, 0));
		assertEquals("Chai Latte 500 \uffe5", cell(menu, 2));

		keyWord.setText("no such thing");
		menu.findViewById(R.id.Search).performClick();
		settle();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(menu.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableServerToastsNetworkErrorAndLeavesNoCellsOfTheClearedList() throws Exception {
		GridMenu menu = open();
		int closed;
		// The socket is closed as soon as it has a free port, so nothing listens there and
		// requests through that port are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		useProxyPort(closed);
		try {
			menu.findViewById(R.id.Search).performClick();
			settle();
			assertEquals(menu.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			GridView grid = menu.findViewById(R.id.MyGrid);
			assertEquals(0, grid.getAdapter().getCount());
			// The grid drops its old cells as well as its adapter items.
			assertEquals(0, grid.getChildCount());
		} finally {
			useProxyPort(shop.port());
		}
	}
}
