/*
 * Runs the shopping-cart screen: it loads the locally stored cart from CartData into a CartList
 * view, lets the user edit quantities, remove items or empty the cart, and submits an order.
 * Submitting is a chain of asynchronous requests that share mOid and mParams: startOrder obtains
 * an order id, addOrder sends the items under that id, and endOrder posts the shipping parameters
 * and, on success, clears the list and the local table. When mOid is still set from an unfinished
 * attempt, the chain first goes through deleteOrder and the ExpressInfo screen, then resumes in
 * onActivityResult.
 */
package app.Ixvelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.Config.Conn;
import app.Config.Logger;
import app.Database.CartData;
import app.Item.ItemEx;
import app.View.CartList;
import app.WebController.AsyncQMartRunner;
import app.WebController.OrderRunner;
import app.WebController.Session;

import java.util.ArrayList;

public class Cart extends Activity implements View.OnClickListener, CartList.OnRemoveListener, Conn {
	
	/**
	 * Backing list shared with mCartList through setArrayItem; removals, quantity edits and the
	 * order request all work on this same instance.
	 */
	private ArrayList<ItemEx.Product> mArrayItem = new ArrayList<ItemEx.Product>();
	
	private TextView txtTitle = null;
	private Button btnModify = null;
	private Button btnEmpty = null;
	private CartList mCartList = null;
	private Button btnOrder = null;
	private Button btnClose = null;
	
	private boolean mModifyFlag = false;
	private ItemEx.Gettranc mGettranc = null;
	private String mId = null;
	/**
	 * Order id returned by the start request; non-null means an order is in progress, and it is
	 * reset to null only after endOrder succeeds.
	 */
	private String mOid = null;
	/**
	 * Parameters for the end request. They are filled either with defaults by expressInfo or from
	 * the ExpressInfo result by expressInfo_org, and endOrder then adds oid and tot_tranc.
	 */
	private Bundle mParams = new Bundle();
	private float font_size = 10.0f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		
		loginCheck();
		initialize();
		getCartDatabase();
	}
	
	public int getDisplayWidth() {
		Display mDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = mDisplay.getWidth();
		Log.d("kapps", "displayWidth=" + displayWidth);
		
		return displayWidth;
	}
	
	/**
	 * Takes the user id from the LOGIN session and falls back to the SESSION one when it has no
	 * ID; mId stays null when neither has one, which orderSheetSend treats as not logged in.
	 */
	private void loginCheck() {
		Bundle params = Session.readSession(this, "LOGIN");
		String id = params.getString("ID");
		String pw = params.getString("PW");
		
		if(id == null) {
			params = Session.readSession(this, "SESSION");
			id = params.getString("ID");
		}
		
		mId = id;
	}
	
	private void initialize() {
		txtTitle = (TextView)findViewById(R.id.Title);
		btnModify = (Button)findViewById(R.id.Cart_Modify);
		btnEmpty = (Button)findViewById(R.id.Cart_Empty);
		mCartList = (CartList)findViewById(R.id.Cart_List);
		btnClose = (Button)findViewById(R.id.Btn_Close);
		btnOrder = (Button)findViewById(R.id.Cart_Order_Sheet_Send);
		
		btnModify.setOnClickListener(this);
		btnEmpty.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		mCartList.setOnRemoveListener(this);
		mCartList.setFontSize();
	}
	
	/**
	 * Rebuilds the list from the local table, reading rows 0 to getCount()-1. It always leaves the
	 * screen in normal mode, so calling it also cancels any edit in progress.
	 */
	private void getCartDatabase() {
		int count = CartData.getCount();
		
		mCartList.cartListClear();
		mArrayItem.clear();
		
		for(int i = 0; i < count; i++) {
			mArrayItem.add(CartData.readCart(i));
		}
		
		mCartList.setArrayItem(mArrayItem);
		mCartList.normalCartList();
		
		btnModify.setText(R.string.cart_modify);
		mModifyFlag =  false;
	}
	
	/**
	 * Toggles between edit and normal mode: entering edit mode needs at least one row, and leaving
	 * it saves the edited quantities. The flag flips only when the mode actually changed, because
	 * both empty cases skip the toggle or return before it.
	 */
	private void cartModify() {
		if(mCartList.isEmpty()) {
			Toast.makeText(this, R.string.zero_product, Toast.LENGTH_SHORT).show();
		}
		else {
			if(mModifyFlag) {
				btnModify.setText(R.string.cart_modify);
				cartModifyComplite();
			}
			else {
				if(mCartList.getCartListCount() == 0) {
					Toast.makeText(this, R.string.cart_zero_data, Toast.LENGTH_SHORT).show();
					return;
				}
				btnModify.setText(R.string.cart_modify_complite);
				mCartList.modifyCartList();
			}
			
			mModifyFlag = !mModifyFlag ? true : false;
		}
	}
	
	/**
	 * updateDatabase runs last, so it reads mArrayItem only after the list's modifyItem step.
	 */
	private void cartModifyComplite() {
		mCartList.normalCartList();
		mCartList.modifyItem();
		updateDatabase();
	}
	
	/**
	 * Writes each item's quantity to the local table, keyed by its g_code, one update per item.
	 */
	private void updateDatabase() {  
		int size = mArrayItem.size();
		
		for(int i = 0; i < size; i ++)   {    
			CartData.updateDatabase(mArrayItem.get(i).g_code, mArrayItem.get(i).quantity);
			Logger.d("Cart", "g_code=" + mArrayItem.get(i).g_code + ", quantity=" + mArrayItem.get(i).quantity);
		}
	}

	private void cartEmpty() {
		if(mCartList.getCartListCount() == 0) {
			Toast.makeText(this, R.string.cart_zero_data, Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
			messageDialog.setTitle(R.string.cart_empty_title);
			messageDialog.setMessage(R.string.cart_empty_msg);
			messageDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CartData.purgeTable();
					getCartDatabase();
				}
			});
			messageDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			messageDialog.show();
		}
	}

	/**
	 * Guards run in order (edit mode, empty cart, then missing login), each showing its own toast
	 * and sending nothing.
	 */
	private void orderSheetSend() {
		if(mModifyFlag) {
			Toast.makeText(this, R.string.is_modify_mode, Toast.LENGTH_SHORT).show();
		} else if(mArrayItem.size() == 0) {
			Toast.makeText(this, R.string.cart_zero_data, Toast.LENGTH_SHORT).show();
		} else if(mId == null || mId.length() == 0) {
			Toast.makeText(this, R.string.not_login, Toast.LENGTH_SHORT).show();
		}
		else {
			// A set mOid means an earlier attempt stopped after the start request; that path
			// collects shipping details through ExpressInfo instead of using the defaults.
			if(mOid != null) {
				deleteOrder();
			}
			else {
				// expressInfo must fill mParams before startOrder, because endOrder posts mParams
				// at the end of the chain.
				expressInfo();
				startOrder();
			}
		}
	}
	
	private void deleteOrder() {
		Bundle params = new Bundle();
		
		params.putString("oid", mOid);
		new AsyncQMartRunner(this, R.string.order_sheet_seding).request(new AsyncQMartRunner.OnRequestListener() {
			@Override
			public void onComplete(String response) {
				StringBuffer sb = new StringBuffer();
				
				sb.append(response);
				
				// Success only when the response begins with OK; anything else, including an empty
				// body, shows the order error.
				if(sb.indexOf("OK") == 0) {
					setExpressInfo();
				} else {
					Toast.makeText(Cart.this, R.string.order_error, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onError(Exception e) {
				Toast.makeText(Cart.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}, "http://shop.example/app/deleteorder.php", params);
	}
	
	private void setExpressInfo() {
		Log.d("kapps", "setExporessInfo..");
		
		Intent intent = new Intent();
		intent.putExtra("mb_id", mId);
		intent.setClass(this, ExpressInfo.class);
		startActivityForResult(intent, EXPRESS_INFO_ACTIVITY_CODE);
		overridePendingTransition(R.anim.translate, 0);
	}
	
	/**
	 * Copies the seven shipping and payment fields from the EXPRESS_INFO bundle extra into
	 * mParams; the caller only passes non-null data, but that extra must also be present or the
	 * lookups throw.
	 */
	private void expressInfo_org(Intent data) {
		Log.d("kapps", "expressInfo..");
		mParams.putString("s_name", data.getBundleExtra("EXPRESS_INFO").getString("s_name"));
		mParams.putString("s_memo", data.getBundleExtra("EXPRESS_INFO").getString("s_memo"));
		mParams.putString("s_tel", data.getBundleExtra("EXPRESS_INFO").getString("s_tel"));
		mParams.putString("s_hp", data.getBundleExtra("EXPRESS_INFO").getString("s_hp"));
		mParams.putString("s_addr1", data.getBundleExtra("EXPRESS_INFO").getString("s_addr1"));
		mParams.putString("s_addr2", data.getBundleExtra("EXPRESS_INFO").getString("s_addr2"));
		mParams.putString("pay_method", data.getBundleExtra("EXPRESS_INFO").getString("pay_method"));
	}
	
	private void expressInfo() {
		Log.d("kapps", "expressInfo..");
		mParams.putString("s_name", mId);
		mParams.putString("s_memo", "x");
		mParams.putString("s_tel", "x");
		mParams.putString("s_hp", "x");
		mParams.putString("s_addr1", "x");
		mParams.putString("s_addr2", "x");
		mParams.putString("pay_method", "x");
	}
	
	private void startOrder() {
		Log.d("", "startOrder..call");
		// With an order id already set, the start request is skipped and the items are sent under
		// that id.
		if(mOid != null) {
			addOrder();
		} else {
			Bundle params = new Bundle();
			params.putString("mb_id", mId);

			new AsyncQMartRunner(Cart.this, R.string.order_sheet_seding).request(new AsyncQMartRunner.OnRequestListener() {
				@Override
				public void onComplete(String response) {
					StringBuffer sb = new StringBuffer();
					sb.append(response);
					// Success requires OK at the very start; the first three characters are then
					// dropped and the rest becomes the order id, so a response "OK:57" gives "57".
					if(sb.indexOf("OK") == 0) {
						Log.d("", "startOrder..Success");
						sb.delete(0, 3);
						mOid = sb.toString();
						Log.d("", "oid=" + mOid);
						addOrder();
					} else {
						Toast.makeText(Cart.this, R.string.order_error, Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onError(Exception e) {
					Log.d("", "startOrder..Error");
					Toast.makeText(Cart.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}, "http://shop.example/app/startorder.php", params);
		}
	}
	
	private void addOrder() {
		Log.d("", "addOrder..call");
		Bundle params = new Bundle();
		params.putString("mb_id", mId);

		// OrderRunner receives the order id and the item list; any completed response moves on to
		// endOrder, since the response text is not checked here.
		new OrderRunner(Cart.this, mOid, mArrayItem, R.string.order_sheet_seding).request(new AsyncQMartRunner.OnRequestListener() {
			@Override
			public void onComplete(String response) {
				Log.d("", "addOrder..success");
				endOrder();
			}
			
			@Override
			public void onError(Exception e) {
				Toast.makeText(Cart.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}, "http://shop.example/app/addorder.php", params);
	}
	
	private void endOrder() {
		Log.d("", "endOrder..call");
		mParams.putString("oid", mOid);
		mParams.putString("tot_tranc", "0");
		
		new AsyncQMartRunner(Cart.this, R.string.order_sheet_seding).request(new AsyncQMartRunner.OnRequestListener() {
			@Override
			public void onComplete(String response) {
				Log.d("", "endOrder..success");
				StringBuffer sb = new StringBuffer();
				sb.append(response);
				
				// Unlike the other two requests, OK anywhere in the response counts as success.
				// Clearing mOid here lets the next order start with a fresh id.
				if(sb.indexOf("OK") > -1) {
					mCartList.cartListClear();
					mArrayItem.clear();
					mOid = null;
					CartData.purgeTable();
					Toast.makeText(Cart.this, R.string.order_success, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Cart.this, R.string.order_error, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(Exception e) {
				Log.d("", "endOrder..error");
				Toast.makeText(Cart.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}, "http://shop.example/app/endorder.php", mParams);
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnModify) {
			cartModify();
		} else if(v == btnClose) {
			finish();
		} else if(v == btnEmpty) {
			cartEmpty();
		} else if(v == btnOrder) {
			orderSheetSend();
		}
	}

	@Override
	public void onRemove(int position, ItemEx.Product item) {
		mCartList.removeItem(position);
		CartData.deleteRecord(item.g_code);
		
	}
	
	@Override
	protected void onResume() {
		// Reloads on every resume, but only while the cart database is open; the reload also drops
		// edit mode.
		if(CartData.isCartDatabaseOpen()) {
			getCartDatabase();
		}
		
		mCartList.setFontSize();
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a result that carries data continues the order; a result without data leaves the
		// order chain stopped.
		if(requestCode == EXPRESS_INFO_ACTIVITY_CODE && data != null) {
			expressInfo_org(data);
			startOrder();
		}
	}
}
