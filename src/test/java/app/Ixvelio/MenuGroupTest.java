package app.Ixvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.Database.CartData;

public class MenuGroupTest extends ShopTest {

	/** the host's part: a child of the tab shell is started with the group as its parent */
	static <T extends Activity> ActivityController<T> child(Class<T> type, Intent intent, MenuGroup group) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		shadowOf(controller.get()).setParent(group);
		controller.setup();
		settle();
		return controller;
	}

	static MenuGroup group() {
		return Robolectric.buildActivity(MenuGroup.class).setup().get();
	}

	static String rowName(ListView list, int position) {
		return ((TextView) CategoryTest.rows(list).getView(position, null, list).findViewById(R.id.Product_Name)).getText().toString();
	}

	@Test
	public void tabsPointAtTheirScreensDisplaySizeIsStoredAndTheCartStillOpens() {
		GridMenu menu = GridMenuTest.open();
		CartTest.add(menu, 0, "1");
		MenuGroup group = group();

		TabHost tabs = group.findViewById(R.id.Mall_Tab_Host);
		String[] tags = { "TAB_HOME", "TAB_SHOPPING_MALL", "TAB_CART", "TAB_SETTING" };
		Class<?>[] screens = { Category.class, ShoppingMall.class, Cart.class, MemberLogin.class };
		for (int i = 0; i < tags.length; i++)
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent().getComponent().getClassName());
		assertEquals(0, tabs.getCurrentTab());

		SharedPreferences config = group.getSharedPreferences("CONFIG", 0);
		assertEquals(String.valueOf(group.getDisplayWidth()), config.getString("DISPLAY_WIDTH", null));
		assertEquals(0, CartData.getCount());

		Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
		assertEquals(List.of(cart.getString(R.string.empty_cart)), CartTest.texts(cart));
	}

	@Test
	public void shoppingMallPagesAndSearches() {
		MenuGroup group = group();
		ShoppingMall mall = child(ShoppingMall.class, null, group).get();
		ListView list = mall.findViewById(R.id.Product_List);
		View more = mall.findViewById(R.id.List_Footer_More);
		assertEquals(20, CategoryTest.rows(list).getCount());
		assertEquals(View.VISIBLE, more.getVisibility());

		more.performClick();
		settle();
		assertEquals(28, CategoryTest.rows(list).getCount());
		assertEquals(View.GONE, more.getVisibility());

		((EditText) mall.findViewById(R.id.KeyWord)).setText("latte");
		mall.findViewById(R.id.Search).performClick();
		settle();
		assertEquals(3, CategoryTest.rows(list).getCount());
		assertEquals("Matcha Latte", rowName(list, 1));

		mall.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(group.getString(R.string.app_exit_title), shadowOf(exit).getTitle().toString());
	}

	@Test
	public void productInfoChecksTheQuantityAndItsResultGoesIntoTheCart() {
		GridMenuTest.open();
		MenuGroup group = group();
		ShoppingMall mall = child(ShoppingMall.class, null, group).get();
		((ListView) mall.findViewById(R.id.Product_List)).performItemClick(null, 15, 15);
		Intent request = shadowOf(mall).getNextStartedActivity();

		ProductInfo info = Robolectric.buildActivity(ProductInfo.class, request).setup().get();
		settle();
		assertEquals("Cheesecake Slice", ((TextView) info.findViewById(R.id.Product_Info_Name)).getText().toString());
		assertEquals("Price 450\uffe5", ((TextView) info.findViewById(R.id.Product_Info_Price)).getText().toString());
		assertEquals("Baked cheesecake, few left each day.", ((TextView) info.findViewById(R.id.Product_Info_Memo)).getText().toString());
		assertEquals("http://shop.example/app/productinfo.php?idx=16&displaywidth=" + group.getDisplayWidth(),
				shadowOf((WebView) info.findViewById(R.id.WebView)).getLastLoadedUrl());
		ImageView image = info.findViewById(R.id.Product_Info_Image);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);

		EditText quantity = info.findViewById(R.id.Product_Info_Quantity);
		info.findViewById(R.id.Btn_minus).performClick();
		assertEquals("1", quantity.getText().toString());
		quantity.setText("999");
		info.findViewById(R.id.Btn_plus).performClick();
		info.findViewById(R.id.Btn_plus).performClick();
		assertEquals("1000", quantity.getText().toString());
		quantity.setText("");
		info.findViewById(R.id.Btn_plus).performClick();
		assertEquals("1", quantity.getText().toString());
		quantity.setText("");
		info.findViewById(R.id.Btn_minus).performClick();
		assertEquals("1", quantity.getText().toString());

		quantity.setText("4");
		int toasts = ShadowToast.shownToastCount();
		info.findViewById(R.id.Product_Add_Cart).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		quantity.setText("0");
		info.findViewById(R.id.Product_Add_Cart).performClick();
		assertEquals(info.getString(R.string.zero_product), ShadowToast.getTextOfLatestToast());

		quantity.setText("2");
		info.findViewById(R.id.Product_Add_Cart).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(info.isFinishing());
		assertEquals("2", shadowOf(info).getResultIntent().getBundleExtra("PRODUCT_CART").getString("QUANTITY"));

		shadowOf(mall).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(mall.getString(R.string.add_cart_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Cheesecake Slice", CartData.readCart(0).g_name);
		assertEquals("2", CartData.readCart(0).quantity);
	}

	@Test
	public void productInfoOfAnUnknownCodeToastsAndFinishes() {
		Intent intent = new Intent().putExtra("g_code", "G999");
		ProductInfo info = Robolectric.buildActivity(ProductInfo.class, intent).setup().get();
		settle();
		assertEquals(info.getString(R.string.product_info_error), ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
	}

	@Test
	public void aCategoryTappedOnTheHomeTabIsListedByTheShoppingMallTab() {
		saveLogin("demo_user", "YOUR_DEMO_PASSWORD");
		MenuGroup group = group();
		Category category = child(Category.class, null, group).get();
		((ListView) category.findViewById(R.id.Category_List)).performItemClick(null, 4, 4);

		assertFalse(category.isFinishing());
		assertEquals("05", group.getCCode());
		assertEquals(1, ((TabHost) group.findViewById(R.id.Mall_Tab_Host)).getCurrentTab());
		ShoppingMall mall = child(ShoppingMall.class, null, group).get();
		ListView list = mall.findViewById(R.id.Product_List);
		assertEquals(4, CategoryTest.rows(list).getCount());
		assertEquals("Cheesecake Slice", rowName(list, 2));
		assertNull(group.getCCode());
	}

	@Test
	public void categoryLevel1ListsTheChildrenDecodedAndATapShowsThemInTab1() {
		MenuGroup group = group();
		CategoryLevel1 level1 = child(CategoryLevel1.class, new Intent().putExtra("c_code", "01"), group).get();
		ListView list = level1.findViewById(R.id.Category_List);
		assertEquals(2, CategoryTest.rows(list).getCount());
		TextView row = CategoryTest.rows(list).getView(1, null, list).findViewById(R.id.Category_Name);
		assertEquals("Iced Coffee", row.getText().toString());

		list.performItemClick(null, 1, 1);
		assertEquals("0102", group.getCCode());
		assertEquals(1, ((TabHost) group.findViewById(R.id.Mall_Tab_Host)).getCurrentTab());
	}
}
