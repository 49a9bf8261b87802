/*
 * Robolectric tests of the cart flow: products are added from GridMenu's grid, and the Cart
 * activity is then driven through its buttons against the shop stub that ShopTest serves. The
 * helpers tap grid items, build Cart from the intent GridMenu recorded, and read back the cart
 * table by walking only visible views. Each test checks both what the screen shows and what
 * CartData stores, and the count assertions assume every test starts with an empty cart. Any step
 * that sends a request is followed by settle(), so background work finishes before the asserts.
 */
package app.Ixvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.Database.CartData;

public class CartTest extends ShopTest {

	/** taps product `position` of the grid, types the quantity and presses Add */
	static void add(GridMenu menu, int position, String quantity) {
		((GridView) menu.findViewById(R.id.MyGrid)).performItemClick(null, position, 0);
		((EditText) menu.findViewById(R.id.Product_Info_Quantity)).setText(quantity);
		// performItemClick with a null view selects by position alone. The quantity is typed after
		// the click because selecting a product resets the panel's quantity to 1.
		menu.findViewById(R.id.Product_Add_Cart).performClick();
	}

	static Cart openCart(GridMenu menu) {
		menu.findViewById(R.id.Btn_Order).performClick();
		// Robolectric only records the intent that the Order button starts. The test therefore
		// builds Cart from that intent itself, and setup runs create, start and resume.
		return Robolectric.buildActivity(Cart.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** Espresso x2 (700) and Cafe Latte x1 (480) in the cart */
	static Cart cartOfTwo() {
		// Espresso is 350 and Cafe Latte 480, so the rows come out as 2 x 350 = 700 and 1 x 480 =
		// 480.
		GridMenu menu = GridMenuTest.open();
		add(menu, 0, "2");
		add(menu, 1, "1");
		return openCart(menu);
	}

	/** the shown views of a type below root, in order */
	static <T extends View> List<T> shown(View root, Class<T> type) {
		List<T> out = new ArrayList<>();
		// An invisible view hides its whole subtree, so neither it nor any descendant is returned,
		// even a descendant marked visible.
		if (root.getVisibility() != View.VISIBLE) return out;
		// A view can both match and contain children, so the root is added before it recurses.
		// This gives depth-first order, which follows the table's rows.
		if (type.isInstance(root)) out.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(shown(((ViewGroup) root).getChildAt(i), type));
		return out;
	}

	/** the table's texts that are not blank */
	static List<String> texts(Cart cart) {
		List<String> out = new ArrayList<>();
		for (TextView t : shown(cart.findViewById(R.id.Cart_List), TextView.class))
			if (t.getText().length() > 0) out.add(t.getText().toString());
		return out;
	}

	static List<EditText> quantities(Cart cart) {
		// Returns only the visible quantity fields, in row order, so index 0 is the first cart
		// row.
		return shown(cart.findViewById(R.id.Cart_List), EditText.class);
	}

	@Test
	public void orderPanelKeepsQuantityWithin1To100AndAddSumsTheSameProductButRefusesNoneOrOverStock() {
		GridMenu menu = GridMenuTest.open();
		((GridView) menu.findViewById(R.id.MyGrid)).performItemClick(null, 1, 0);
		EditText quantity = menu.findViewById(R.id.Product_Info_Quantity);
		assertEquals("Cafe Latte", ((TextView) menu.findViewById(R.id.Product_Info_Name)).getText().toString());
		assertEquals("480 \uffe5", ((TextView) menu.findViewById(R.id.Product_Info_Price)).getText().toString());
		assertEquals("1", quantity.getText().toString());

		// The panel keeps the quantity within 1..100. Minus at 1 stays at 1, and 99 followed by
		// two plus presses stops at 100 rather than reaching 101.
		menu.findViewById(R.id.Btn_minus).performClick();
		assertEquals("1", quantity.getText().toString());
		quantity.setText("99");
		menu.findViewById(R.id.Btn_plus).performClick();
		menu.findViewById(R.id.Btn_plus).performClick();
		assertEquals("100", quantity.getText().toString());
		// A blank field counts as out of range, so either button puts it back to 1.
		quantity.setText("");
		menu.findViewById(R.id.Btn_plus).performClick();
		assertEquals("1", quantity.getText().toString());
		quantity.setText("");
		menu.findViewById(R.id.Btn_minus).performClick();
		assertEquals("1", quantity.getText().toString());

		// Adding the same product twice merges into one row, so 2 then 3 gives a single row of 5.
		add(menu, 1, "2");
		assertEquals(menu.getString(R.string.add_cart_success), ShadowToast.getTextOfLatestToast());
		add(menu, 1, "3");
		assertEquals(1, CartData.getCount());
		assertEquals("5", CartData.readCart(0).quantity);

		// A blank quantity is refused with the zero-product toast, and 201 is refused because it
		// exceeds the 200 in stock. Neither refusal changes the stored 5.
		add(menu, 1, "");
		assertEquals(menu.getString(R.string.zero_product), ShadowToast.getTextOfLatestToast());
		add(menu, 1, "201");	// 200 in stock
		assertEquals(menu.getString(R.string.lack_of_stock), ShadowToast.getTextOfLatestToast());
		assertEquals("5", CartData.readCart(0).quantity);
	}

	/**
	 * Under the Japanese locale the table gains a tax-included total row. The default-locale table
	 * in the next test ends at the products total.
	 */
	@Test
	@Config(qualifiers = "ja")
	public void cartShowsRowsWithTheProductPriceFooterAndTheJapaneseTotal() {
		// Products total: 2 x 350 + 480 = 1,180. Tax-included total: 1,180 x 1.05 = 1,239.
		Cart cart = cartOfTwo();
		List<String> texts = texts(cart);

		assertEquals(List.of("Product", "Qty", "Price",
				"Espresso", "2", "700 \uffe5",
				"Cafe Latte", "1", "480 \uffe5",
				"Products", "1,180 \uffe5", "Total (tax incl.)", "1,239 \uffe5"), texts);
	}

	@Test
	public void modifyUpdatesTheRowTotalAndTheTableKeepsAnUnreadableQuantityAndRefusesABlankOne() {
		Cart cart = cartOfTwo();
		// The first press of Cart_Modify enters edit mode, which shows the quantity fields, and
		// the second press saves them.
		cart.findViewById(R.id.Cart_Modify).performClick();
		quantities(cart).get(0).setText("4");
		cart.findViewById(R.id.Cart_Modify).performClick();

		// Espresso at 4 gives 4 x 350 = 1,400, and the products total becomes 1,400 + 480 = 1,880.
		assertEquals(List.of("Product", "Qty", "Price", "Espresso", "4", "1,400 \uffe5",
				"Cafe Latte", "1", "480 \uffe5", "Products", "1,880 \uffe5"), texts(cart));
		assertEquals("4", CartData.readCart(0).quantity);

		cart.findViewById(R.id.Cart_Modify).performClick();
		// A quantity the cart cannot read is skipped for that row only. Row 1 keeps 4 while row
		// 2's 3 is saved, so the total is 4 x 350 + 3 x 480 = 2,840.
		quantities(cart).get(0).setText("99999999999");
		quantities(cart).get(1).setText("3");
		cart.findViewById(R.id.Cart_Modify).performClick();
		assertEquals("4", CartData.readCart(0).quantity);
		assertEquals("3", CartData.readCart(1).quantity);
		assertTrue(texts(cart).contains("2,840 \uffe5"));

		cart.findViewById(R.id.Cart_Modify).performClick();
		// A blank quantity refuses the whole save. The toast shows, the button keeps the label it
		// has while editing so edit mode stays on, and row 2 keeps 3.
		quantities(cart).get(1).setText("");
		cart.findViewById(R.id.Cart_Modify).performClick();
		assertEquals(cart.getString(R.string.zero_product), ShadowToast.getTextOfLatestToast());
		assertEquals(cart.getString(R.string.cart_modify_complite), ((Button) cart.findViewById(R.id.Cart_Modify)).getText().toString());
		assertEquals("3", CartData.readCart(1).quantity);
	}

	@Test
	public void removeInEditModeDeletesTheRowOnceWhenTappedTwice() {
		Cart cart = cartOfTwo();
		cart.findViewById(R.id.Cart_Modify).performClick();
		Button remove = shown(cart.findViewById(R.id.Cart_List), Button.class).get(0);
		// Two taps on the same remove button must delete only one row. Idling a second of the main
		// looper lets any posted or delayed deletion run before the checks.
		remove.performClick();
		remove.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(1, CartData.getCount());
		assertEquals("Cafe Latte", CartData.readCart(0).g_name);
		assertFalse(texts(cart).contains("Espresso"));
		assertTrue(texts(cart).contains("480 \uffe5"));
	}

	@Test
	public void emptyAsksThenEmptiesTheCart() {
		Cart cart = cartOfTwo();
		// Empty only asks for confirmation. Nothing is deleted until the positive button is
		// pressed and the looper is idled to run its handler.
		cart.findViewById(R.id.Cart_Empty).performClick();
		assertEquals(2, CartData.getCount());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, CartData.getCount());
		// After emptying, the table holds only the empty-cart message.
		assertEquals(List.of(cart.getString(R.string.empty_cart)), texts(cart));
	}

	@Test
	public void sendOrderGoesThroughStartAddAndEndAndEmptiesTheCart() {
		Cart cart = cartOfTwo();
		// The send issues the start, add and end order requests against the stub, and settle waits
		// for all of them.
		cart.findViewById(R.id.Cart_Order_Sheet_Send).performClick();
		settle();

		assertEquals(cart.getString(R.string.order_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, CartData.getCount());
		// Unlike emptying, a completed order leaves the table with no text at all, not even the
		// empty-cart message.
		assertEquals(List.of(), texts(cart));
	}

	@Test
	public void sendIsRefusedOnABlankAnswerInModifyModeAndForAnEmptyCart() throws Exception {
		Cart cart = cartOfTwo();
		// Pointing the app's proxy at a server that answers blank makes the order request see an
		// empty reply. The finally block restores the shop port so the later steps reach the stub
		// again.
		HttpServer blank = blankServer();
		useProxyPort(blank.getAddress().getPort());
		try {
			cart.findViewById(R.id.Cart_Order_Sheet_Send).performClick();
			settle();
			assertEquals(cart.getString(R.string.order_error), ShadowToast.getTextOfLatestToast());
		} finally {
			useProxyPort(shop.port());
			blank.stop(0);
		}

		// In edit mode the send is refused before any request is made, so no settle is needed.
		cart.findViewById(R.id.Cart_Modify).performClick();
		cart.findViewById(R.id.Cart_Order_Sheet_Send).performClick();
		assertEquals(cart.getString(R.string.is_modify_mode), ShadowToast.getTextOfLatestToast());

		// This press leaves edit mode. Emptying the cart then makes the next send fail with the
		// no-data toast instead of a request.
		cart.findViewById(R.id.Cart_Modify).performClick();
		cart.findViewById(R.id.Cart_Empty).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		cart.findViewById(R.id.Cart_Order_Sheet_Send).performClick();
		assertEquals(cart.getString(R.string.cart_zero_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedOrderIsDeletedAndSentAgainWithTheDeliveryInfo() {
		GridMenu menu = GridMenuTest.open();
		// Each add of 2 fits the 3 in stock, so the panel accepts both. The merged row of 4 is
		// what the order send then fails on.
		add(menu, 15, "2");
		add(menu, 15, "2");	// Cheesecake Slice, 3 in stock
		Cart cart = openCart(menu);
		cart.findViewById(R.id.Cart_Order_Sheet_Send).performClick();
		settle();
		// The refused order toasts a network error and keeps the row, so the quantity can be fixed
		// and sent again.
		assertEquals(cart.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, CartData.getCount());

		cart.findViewById(R.id.Cart_Modify).performClick();
		quantities(cart).get(0).setText("2");
		cart.findViewById(R.id.Cart_Modify).performClick();
		// With 2, which is within stock, the send asks for delivery details by starting
		// ExpressInfo for a result.
		cart.findViewById(R.id.Cart_Order_Sheet_Send).performClick();
		settle();

		Intent request = shadowOf(cart).getNextStartedActivity();
		ExpressInfo info = Robolectric.buildActivity(ExpressInfo.class, request).setup().get();
		// Settle lets ExpressInfo finish filling its fields before the recipient and address are
		// read.
		settle();
		assertEquals("Demo User", ((EditText) info.findViewById(R.id.Express_Recipient)).getText().toString());
		assertEquals("Tokyo", ((EditText) info.findViewById(R.id.Express_Addr2)).getText().toString());
		((EditText) info.findViewById(R.id.Express_Addr2)).setText("");
		((EditText) info.findViewById(R.id.Express_Comments)).setText("Ring twice");
		info.findViewById(R.id.pay_method_card).performClick();
		info.findViewById(R.id.Express_Ok).performClick();

		// The cleared second address line comes back as N/A. The card radio button sets pay_method
		// to card, and the comment is passed through as s_memo.
		Bundle express = shadowOf(info).getResultIntent().getBundleExtra("EXPRESS_INFO");
		assertEquals("card", express.getString("pay_method"));
		assertEquals("N/A", express.getString("s_addr2"));
		assertEquals("Ring twice", express.getString("s_memo"));

		// Robolectric does not deliver results between activities, so ExpressInfo's result is
		// handed to Cart by hand. Cart then sends the order with the delivery info and empties the
		// cart.
		shadowOf(cart).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		settle();
		assertEquals(cart.getString(R.string.order_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, CartData.getCount());
	}
}
