/*
 * Shows one product's details and lets the user choose a quantity to add to the cart. onCreate
 * stretches the window, binds views and, only when the launching intent carries a g_code, requests
 * the product data. dataRender takes the first parsed item into mProductInfo, and showProductInfo
 * fills in the name, price, memo, images and a web page sized by the stored display width. The
 * quantity is set by typing or with the plus and minus buttons. productAdd checks it against the
 * stock count g_cnt and asks for confirmation, then addCart hands g_code and the quantity back to
 * the caller as the activity result and finishes.
 */
package app.Ixvelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.Config.Conn;
import app.Config.Logger;
import app.Config.Util;
import app.Item.ItemEx;
import app.WebController.AsyncQMartRunner;
import app.WebController.ImageDownLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo extends Activity implements View.OnClickListener, Conn {
	private TextView mProcudtName = null;
	private ImageView mProductImage = null;
	private ImageView mProductTagImage = null;
	private TextView mProductPrice = null;
	private EditText mProductQuantity = null;
	private TextView mProductMemo = null;
	
	private WebView mWebView = null;
	
	private Button mProductAdd = null;
	
	private Button mBack = null;
	private Button mBtnClose = null;
	
	private ImageButton mBtnPlus = null;
	private ImageButton mBtnMinus = null;
	
	/**
	 * Mirrors the quantity field only after a plus or minus tap; productAdd reads the field text
	 * directly.
	 */
	private int qty = 1;
	
	private ImageDownLoader mImageDownLoader = null;
	
	private String mGCode = null;
	private ItemEx.ProductInfo mProductInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_info);
		
		Window win = getWindow();
		// Makes the window fill the screen in both directions regardless of the layout's own size.
		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		this.initialize();
		
		// Without a g_code no request is made and the views keep their layout contents.
		if(this.getGCode())
			this.getProductInfo();
	}

	private void initialize() {
		mProcudtName = (TextView) this.findViewById(R.id.Product_Info_Name);
		mProductImage = (ImageView) this.findViewById(R.id.Product_Info_Image);
		mProductTagImage = (ImageView) this.findViewById(R.id.Product_Info_Tag_Image);
		mProductPrice = (TextView) this.findViewById(R.id.Product_Info_Price);
		mProductQuantity = (EditText) this.findViewById(R.id.Product_Info_Quantity);
		mProductMemo = (TextView) this.findViewById(R.id.Product_Info_Memo);
		
		mWebView = (WebView) this.findViewById(R.id.WebView);
		
		mProductAdd = (Button) this.findViewById(R.id.Product_Add_Cart);
		mBack = (Button) this.findViewById(R.id.Back);
		mBtnClose = (Button) this.findViewById(R.id.Btn_Close);
		mProductAdd.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		
		mBtnPlus = (ImageButton) this.findViewById(R.id.Btn_plus);
		mBtnMinus = (ImageButton) this.findViewById(R.id.Btn_minus);
		mBtnPlus.setOnClickListener(this);
		mBtnMinus.setOnClickListener(this);
		
		// Starts the field at 1, matching qty's initial value.
		mProductQuantity.setText("1");
		
		mImageDownLoader = new ImageDownLoader(this);
		mImageDownLoader.setMode(ImageDownLoader.Mode.CORRECT);
		mImageDownLoader.setDownLoadingImage(R.drawable.img_photo_loading);
	}
	
	private void plusQty() {
		// Empty or non-numeric text counts as 0, so plus yields 1; values below 1000 go up by one,
		// e.g. 999 becomes 1000, while 1000 or more is written back unchanged.
		try { qty = Integer.parseInt(mProductQuantity.getText().toString()); } catch(NumberFormatException e) { qty = 0; }
		
		if(qty < 1000) qty++;
		
		mProductQuantity.setText(String.valueOf(qty));
	}
	
	private void minusQty() {
		// Unreadable text counts as 1; only values above 1 go down, e.g. 5 becomes 4, 1 stays 1,
		// and a typed 0 stays 0.
		try { qty = Integer.parseInt(mProductQuantity.getText().toString()); } catch(NumberFormatException e) { qty = 1; }
		
		if(qty > 1) qty--;
		
		mProductQuantity.setText(String.valueOf(qty));
	}
	
	/**
	 * Reports whether the intent supplied a product code, storing it in mGCode for the request and
	 * for addCart.
	 */
	private boolean getGCode() {
		Intent intent = this.getIntent();
		
		mGCode = intent.getStringExtra("g_code");
		
		if(mGCode == null) return false;
		
		return true;
	}
	
	private void getProductInfo() {
		Bundle params = new Bundle();
		params.putString("g_code", mGCode);
		
		new AsyncQMartRunner(ProductInfo.this, R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {

			public void onComplete(String response) {
				dataRender(response);
			}

			public void onError(Exception e) {
				Toast.makeText(ProductInfo.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}, "http://shop.example/app/gdetail.php", params);
	}
	
	/**
	 * mProductInfo stays null when parsing fails or the list is empty, since get(0) then throws
	 * into the empty catch; that case shows an error toast and closes the screen.
	 */
	private void dataRender(String response) {
		try {
			Gson gson = new Gson();
			TypeToken<List<ItemEx.ProductInfo>> listType = new TypeToken<List<ItemEx.ProductInfo>>(){};
			ArrayList<ItemEx.ProductInfo> temp = gson.fromJson(response, listType.getType());
			
			mProductInfo = temp.get(0);
		} catch (Exception e) {
		}
		
		if(mProductInfo == null) {
			Toast.makeText(ProductInfo.this, R.string.product_info_error, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showProductInfo();
		}
	}
	
	private void showProductInfo() {
		SharedPreferences mPref = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// Falls back to "320" when no display width has been stored under CONFIG.
		String m_display_width = mPref.getString("DISPLAY_WIDTH", "320");
		
		Logger.d("showProductInfo", "g_code=" + mProductInfo.g_code + ", g_cnt=" + mProductInfo.g_cnt);
		
		mProcudtName.setText(mProductInfo.g_name);
		mProductPrice.setText(getString(R.string.price) + " " + Util.stringConverter(mProductInfo.g_price) + getString(R.string.unit));
		mProductMemo.setText(mProductInfo.g_info);
		
		mImageDownLoader.download(mProductImage, "http://shop.example/data/goods/" + mProductInfo.g_img);
		
		// The tag image is downloaded only for a non-empty name; otherwise that view keeps its
		// layout default.
		if(mProductInfo.g_tagimg != null && mProductInfo.g_tagimg.length() > 0) {
			mImageDownLoader.download(mProductTagImage, "http://shop.example/img/" + mProductInfo.g_tagimg);
		}
		
		// The description page is chosen by the product's idx and told the stored display width.
		String mUrl = "http://shop.example/app/productinfo.php?idx=" + mProductInfo.idx + "&displaywidth=" + m_display_width;
		
		mWebView.loadUrl(mUrl);
	}
	
	private void productAdd() {
		final String quantity = mProductQuantity.getText().toString();
		
		// The stock check runs first and only for non-empty text, e.g. quantity "5" against g_cnt
		// "3" shows the message and stops here.
		if(quantity.length() != 0 && Integer.parseInt(quantity) > Integer.parseInt(mProductInfo.g_cnt)) {
			Toast.makeText(this, "\ufffd\ufffd \ufffd\ufffd\u01f0\ufffd\ufffd \ufffd\ufffd? \ufffd\u02b0\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Rejects an empty field or exactly "0".
		if(quantity == null || "0".equals(quantity) || quantity.length() == 0) {
			Toast.makeText(this, R.string.zero_product, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Hides the keyboard before the confirmation dialog opens.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mProductQuantity.getWindowToken(), 0);
		
		AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
		messageDialog.setTitle(R.string.add_cart_title);
		messageDialog.setMessage(R.string.add_cart_msg);
		messageDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Uses the text captured when the checks passed, even if the field changes while
				// the dialog is open.
				addCart(quantity);
			}
		});
		
		messageDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		messageDialog.show();
	}
	
	/**
	 * The caller finds the bundle under PRODUCT_CART with keys g_code and QUANTITY.
	 */
	private void addCart(String quantity) {
		Intent intent = new Intent();
		Bundle params = new Bundle();
		
		params.putString("g_code", mGCode);
		params.putString("QUANTITY", quantity);
		
		intent.putExtra("PRODUCT_CART", params);
		// PRODUCT_ACTIVITY_CODE: result code reporting a cart addition to the caller
		this.setResult(PRODUCT_ACTIVITY_CODE, intent);
		
		finish();
	}

	/**
	 * Back and close both finish without setting a result, so the caller receives RESULT_CANCELED
	 * and no cart data.
	 */
	public void onClick(View v) {
		if(v == mProductAdd)
			this.productAdd();
		else if(v == mBtnPlus)
			this.plusQty();
		else if(v == mBtnMinus)
			this.minusQty();
		else if(v == mBack)
			finish();
		else if(v == mBtnClose)
			finish();
	}

}
