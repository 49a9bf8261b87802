/*
 * Shows a grid of shop products fetched as JSON from a web endpoint, and lets the user pick one
 * into an order panel on the same screen, set a quantity and store it in a local cart database.
 * onCreate makes sure a login session exists, falling back to a demo account. It then prepares the
 * cart database, wires the widgets and requests page 1. Each response is parsed by Gson, appended
 * to mArrayItem, and the grid adapter is refreshed. Tapping a cell copies that product into
 * mProductInfo for the panel. A keyword search, or a category returned from the category screen,
 * clears the list and starts again from page 1.
 */
package app.Ixvelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.Config.Conn;
import app.Config.Logger;
import app.Config.Util;
import app.Database.CartData;
import app.Item.ItemEx;
import app.WebController.AsyncQMartRunner;
import app.WebController.ImageDownLoader;
import app.WebController.Session;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * PRODUCT_ACTIVITY_CODE is used here unqualified and is not declared in this class, so it comes
 * through the Conn interface.
 */
public class GridMenu extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Conn {
	private static final String DEBUG_TAG = "kapps";
	/**
	 * Holds every product loaded so far. Grid positions and compartProduct index into it, and only
	 * search() empties it.
	 */
	private ArrayList<ItemEx.Product> mArrayItem = new ArrayList<ItemEx.Product>();
	private LayoutInflater mInflater = null;
	private EditText mKeyWord = null;
	private Button btnBack = null;
	private Button btnSearch = null;
	private Button btnCategory = null;
	private Button btnOrder = null;
	private Button btnSetting = null;
	private String mId = null;
	private String mPw = null;
	private String mCCode = null;
	/**
	 * Next page to request: it starts at 1, getProductList sends it and then increments it after
	 * each completed response, and search() sets it back to 1.
	 */
	private int mPage = 1;
	/**
	 * The adapter's cell count comes from this field, not from mArrayItem's size; for example, a
	 * reply with 30 products gives 30 cells.
	 */
	private int FetchCnt = 0;	// number of items fetched by the last request
	private int	GridSize = 100;	// maximum number of grid cells
	
	private TextView mProcudtName = null;
	private ImageView mProductImage = null;
	private TextView mProductPrice = null;
	private EditText mProductQuantity = null;
	private Button mProductAdd = null;
	private Button mBtnClose = null;
	private ImageButton mBtnPlus = null;
	private ImageButton mBtnMinus = null;
	/**
	 * Last value parsed by plusQty or minusQty; addProductCart reads the text field instead.
	 */
	private int qty = 1;
	private String mGCode = null;
	/**
	 * Product shown in the order panel. It is created in onCreate before any tap, so onItemClick
	 * can fill its fields, and addProductCart looks it up by its g_code.
	 */
	private ItemEx.ProductInfo mProductInfo = null;
	
    GridView mGrid;

    private ImageAdapter gridAdapter;
    private ImageDownLoader mImageDownLoader;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grid_menu_small);

        // Must run before getProductList, because mId is sent as mb_id in the request.
        loginCheck();
        
        // local cart database
        CartData.createDatabase();
        CartData.purgeTable();
        CartData.openDatabase();
        
        // Must come before getProductList, which reads the keyword field that initialize looks up.
        initialize();
        
		// image loader
		mImageDownLoader = new ImageDownLoader(this);
		mImageDownLoader.setMode(ImageDownLoader.Mode.CORRECT);
		mImageDownLoader.setDownLoadingImage(R.drawable.img_photo_loading);
		
		mProductInfo = new ItemEx.ProductInfo();

		// The first request sends an empty string as c_code.
		mCCode = "";
		
		// first page of products
		getProductList(mPage);
    }
    
    /**
     * Besides returning the width, stores both display dimensions as strings in the CONFIG
     * preferences. showProductInfo and MainMenu read DISPLAY_WIDTH back with "320" as the default.
     */
    public int getDisplayWidth(){
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int width = display.getWidth();
    	int height = display.getHeight();
    	Log.d(DEBUG_TAG, "displayWidth="+width);
    	
    	SharedPreferences p = getSharedPreferences("CONFIG", MODE_PRIVATE);
    	SharedPreferences.Editor mEdit = p.edit();
    	mEdit.putString("DISPLAY_WIDTH", Integer.toString(width));
		mEdit.putString("DISPLAY_HEIGHT", Integer.toString(height));
		mEdit.commit();
		
    	return width;
    }
    
    /**
     * Reads the LOGIN session. When ID is missing or empty, it saves the demo credentials back to
     * the session and shows a toast, so later reads find a stored ID.
     */
    private void loginCheck()
	{
		Log.d(DEBUG_TAG, "loginCheck..");
		Bundle session = Session.readSession(this, "LOGIN");	// read the stored login session
		mId = session.getString("ID");
		mPw = session.getString("PW");
		if(mId == null || mId.equals("")) {
			// no login stored: fall back to the demo account
			mId = "demo_user";
			mPw = "YOUR_DEMO_PASSWORD";
			session.putString("ID", mId);
			session.putString("PW", mPw);
			Session.saveSession(this, "LOGIN", session);
			Toast.makeText(this, R.string.use_demo, Toast.LENGTH_SHORT).show();
		}
		
		Log.d(DEBUG_TAG, "mId="+mId);
	}
    
    /* Sets up the widgets */
    private void initialize() {
    	mGrid = (GridView) findViewById(R.id.MyGrid);
    	gridAdapter = new ImageAdapter(this);
        mGrid.setAdapter(gridAdapter);
        mGrid.setOnItemClickListener(this);
        
        // menu buttons
        mKeyWord = (EditText)findViewById(R.id.KeyWord);
        btnBack = (Button)findViewById(R.id.Back);
        btnBack.setOnClickListener(this);
        btnSearch = (Button)findViewById(R.id.Search);
        btnSearch.setOnClickListener(this);
        btnCategory = (Button)findViewById(R.id.Btn_Category);
        btnCategory.setOnClickListener(this);
        btnOrder = (Button)findViewById(R.id.Btn_Order);
        btnOrder.setOnClickListener(this);
        btnSetting = (Button)findViewById(R.id.Btn_Setting);
        btnSetting.setOnClickListener(this);
        
		// product order panel
		mProcudtName = (TextView) findViewById(R.id.Product_Info_Name);
		mProductPrice = (TextView) findViewById(R.id.Product_Info_Price);
		mProductQuantity = (EditText) findViewById(R.id.Product_Info_Quantity);
		mProductAdd  = (Button) findViewById(R.id.Product_Add_Cart);
		btnBack = (Button) findViewById(R.id.Back);
		mProductAdd.setOnClickListener(this);	
		btnBack.setOnClickListener(this);
	
		// quantity
		mBtnPlus = (ImageButton) findViewById(R.id.Btn_plus);
		mBtnMinus = (ImageButton) findViewById(R.id.Btn_minus);
		mBtnPlus.setOnClickListener(this);
		mBtnMinus.setOnClickListener(this);

		mProductQuantity.setText("1");	// default quantity
    }
    
    /**
     * Sends keyword, page, category code and member id. The page value comes from the mPage field.
     * The response goes to dataRender2.
     */
    private void getProductList(int page)
	{
		Log.d(DEBUG_TAG, "getProductList.."+mId);

		Bundle params = new Bundle();
		params.putString("g_name", mKeyWord.getText().toString());	// product name
		params.putString("page", mPage+"");	// page
		params.putString("c_code", mCCode);	// category code
		params.putString("mb_id", mId);

		new AsyncQMartRunner(GridMenu.this, R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {
			@Override
			public void onComplete(String response) {
				Log.d(DEBUG_TAG, "response="+response);
				dataRender2(response);
				// Runs only on success, so after a network error the same page is requested again.
				mPage++;	// next page
			}

			@Override
			public void onError(Exception e) {
				Toast.makeText(GridMenu.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}, "http://shop.example/app/touch_menu.php", params);
	}
    
    // parses the JSON product list and refreshes the grid
  	private void dataRender2(String msg)
  	{
  		try
  		{
  			Gson gson = new Gson();
  			Type collectionType = new TypeToken<List<ItemEx.Product>>(){}.getType();
  			ArrayList<ItemEx.Product> mArrayItemEx = gson.fromJson(msg, collectionType);
  			int size = mArrayItemEx.size();
  			FetchCnt = size;
  			Log.d(DEBUG_TAG, "FetchCnt="+FetchCnt);
  			
  			for(int i=0;i<size;i++)
  			{
  				mArrayItem.add(mArrayItemEx.get(i));
  				Log.d(DEBUG_TAG, i+", name="+mArrayItemEx.get(i).g_name);
  			}
  		}
  		catch(Exception e) {}
  		
  		// The toast depends on the total list, so it appears only when nothing at all has been
  		// loaded.
  		if(mArrayItem.size()==0) 
  			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();

  		Log.d(DEBUG_TAG, "Grid Refresh..");
  		gridAdapter.notifyDataSetChanged();
  		// Binding the adapter again makes the grid rebuild all of its cells.
  		mGrid.setAdapter(gridAdapter);
  	}
    
  	private void search() {
  		Log.d(DEBUG_TAG, "search..");
		// Paging is reset and old items, their cell count and cells are dropped before page 1 is requested again.
		mPage = 1;	// reset paging
		mArrayItem.clear();
		FetchCnt = 0;
		gridAdapter.notifyDataSetChanged();
		
		// Hides the soft keyboard before the loading request starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mKeyWord.getWindowToken(), 0);
    	
		getProductList(mPage);
	}
  	
    // opens the product detail screen
	private void showProductInfo(int num) 
	{
		Intent intent = new Intent();
		intent.setClass(this, ProductInfo.class);
		intent.putExtra("g_code", mArrayItem.get(num).g_code);
		// Uses the same request code as the category screen, so any result with data under
		// PRODUCT_ACTIVITY_CODE goes through the category branch of onActivityResult.
		this.startActivityForResult(intent, PRODUCT_ACTIVITY_CODE);
		this.overridePendingTransition(R.anim.translate, 0);	
	}
    
	@Override
	public void onClick(View v) {
		if(v==btnBack) {
			exit();
		} else if(v==btnSearch) {
			// a keyword search clears the selected category
			mCCode = null;
			
			search();
		} else if(v==mProductAdd) {
			addProductCart();
		} else if(v==mBtnPlus) {
			plusQty();
		} else if(v==mBtnMinus) {
			minusQty();
		} else if(v==btnCategory) {
			Intent intent = new Intent();
			intent.setClass(this, Category.class);
			// The category screen's reply arrives in onActivityResult under this request code.
			this.startActivityForResult(intent, PRODUCT_ACTIVITY_CODE);	
		} else if(v==btnOrder) {
			Intent intent = new Intent();
			intent.setClass(this, Cart.class);
			startActivity(intent);
		} else if(v==btnSetting) {
			Intent intent = new Intent();
			intent.setClass(this, MemberLogin.class);
			startActivity(intent);
		}
	}
	
	// receives the selected category from the sub screen
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with data under PRODUCT_ACTIVITY_CODE is read as a CATEGORY bundle.
		// loginCheck re-reads the session, so the rebuilt list is requested with whatever member
		// id is stored at that point.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==PRODUCT_ACTIVITY_CODE && data!=null) {
			Bundle c = data.getBundleExtra("CATEGORY");
			mCCode = c.getString("c_code");
			
			Log.d(DEBUG_TAG, "mCCode="+mCCode);
			
			mPage = 1;
			loginCheck();
			search();
			
		}
	 }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(DEBUG_TAG, "onItemClick="+position);
		mProductInfo.g_code = mArrayItem.get(position).g_code;
		mProductInfo.g_name =mArrayItem.get(position).g_name;
		mProductInfo.g_price = mArrayItem.get(position).g_price;
		mProductInfo.g_cnt = mArrayItem.get(position).g_cnt;
		showProductInfo();
	}

	   // adapter for the product grid
	   public class ImageAdapter extends BaseAdapter
	   {
	      Context MyContext;
	      
	      public ImageAdapter(Context _MyContext){
	            MyContext = _MyContext;
	      }

	      @Override
	      public int getCount() {
	    	  return (FetchCnt < GridSize) ? FetchCnt : GridSize;
	      }

	      @Override
	         public Object getItem(int position) {
	            return null;
	         }

	      @Override
	         public long getItemId(int position) {
	            Log.d(DEBUG_TAG, "getI:temId="+position);
	            return 0;
	         }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View MyView = convertView;
			
			// Inflates a new cell only when the grid has none to recycle; otherwise the recycled
			// view's widgets are overwritten.
			if(convertView== null) {
				MyView = getLayoutInflater().inflate(R.layout.grid_item_small, null);
			}
				
			TextView txtName = (TextView)MyView.findViewById(R.id.txt_name);
			TextView txtPrice = (TextView)MyView.findViewById(R.id.txt_price);
  			ImageView iv = (ImageView)MyView.findViewById(R.id.grid_item_image);

  			if(position < FetchCnt) {
				Log.d(DEBUG_TAG, position+"="+mArrayItem.get(position).g_name);
				txtName.setText(mArrayItem.get(position).g_name);
				// The price goes through Util.stringConverter, and a currency sign is appended.
				txtPrice.setText(Util.stringConverter(mArrayItem.get(position).g_price)+" \uffe5");
			
				// The image URL is the goods path plus g_img. The downloader shows the loading
				// drawable until the image arrives.
				mImageDownLoader.download(iv, "http://shop.example/data/goods/"+mArrayItem.get(position).g_img);
			}
			
			return MyView;
		}
	}

	// adds the selected product to the local cart
	private void addProductCart() {
		String g_code = mProductInfo.g_code;
		String qty = mProductQuantity.getText().toString();
		int i = compartProduct(g_code);
		if(i!=-1) {
			int n;	// digits too many for an int are more than any stock
			try { n = Integer.parseInt(qty); } catch(NumberFormatException e) { n = qty.length()==0 ? 0 : Integer.MAX_VALUE; }
			if(n <= 0) { Toast.makeText(this, R.string.zero_product, Toast.LENGTH_SHORT).show(); return; }
			if(n > Integer.parseInt(mArrayItem.get(i).g_cnt)) { Toast.makeText(this, R.string.lack_of_stock, Toast.LENGTH_SHORT).show(); return; }
			ContentValues cv = new ContentValues();
			cv.put("idx", mArrayItem.get(i).idx);
			cv.put("c_code", mArrayItem.get(i).c_code);
			cv.put("g_code", mArrayItem.get(i).g_code);
			cv.put("g_img", mArrayItem.get(i).g_img);
			cv.put("g_price", mArrayItem.get(i).g_price);
			cv.put("g_name", mArrayItem.get(i).g_name);
			cv.put("QUANTITY", qty);
			if(CartData.addCart(cv)) Toast.makeText(this, R.string.add_cart_success, Toast.LENGTH_SHORT).show();
			else Toast.makeText(this, R.string.add_cart_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	// index of the product with the given code, or -1
	private int compartProduct(String code) {
		int size = mArrayItem.size();
		for(int i=0; i<size; i++)
		{
			if(mArrayItem.get(i).g_code.equals(code)) return i;
		}
		return -1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Caps the quantity at 100; empty or non-numeric text counts as 0.
	 */
	private void plusQty() {
		try { qty = Integer.parseInt(mProductQuantity.getText().toString()); } catch(NumberFormatException e) { qty = 0; }
		// For example, 7 becomes 8, and text of 150 stays 150 because the increment only happens
		// below 100.
		if(qty < 100) qty++;
		mProductQuantity.setText(qty+"");
	}
	
	/**
	 * Keeps the quantity at 1 or more; empty or non-numeric text counts as 1.
	 */
	private void minusQty() {
		try { qty = Integer.parseInt(mProductQuantity.getText().toString()); } catch(NumberFormatException e) { qty = 1; }
		// For example, 5 becomes 4, and 1 stays 1.
		if(qty > 1) qty--;
		mProductQuantity.setText(qty+"");
	}

	
	/************************************************************************************************************************
	 *  Product details for ordering
	 ************************************************************************************************************************/

	private boolean getGCode() {
    	mGCode = getIntent().getStringExtra("g_code"); 
    	if(mGCode != null) {
    		return true;
    	} else{
    		return false;
    	}
	}
	
	// requests the product details
	private void getProductInfo(String g_code)
	{
		Bundle params = new Bundle();
		params.putString("g_code", g_code);

		new AsyncQMartRunner(GridMenu.this, R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {
			@Override
			public void onComplete(String response) {
				dataRender(response);
			}

			@Override
			public void onError(Exception e) {
				Toast.makeText(GridMenu.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}, "http://shop.example/app/gdetail.php", params);
	}
	
	// parses the JSON product details
	private void dataRender(String msg)
	{
		try
		{
			Gson gson = new Gson();
			Type collectionType = new TypeToken<List<ItemEx.ProductInfo>>(){}.getType();
			ArrayList<ItemEx.ProductInfo> mArrayItemEx = gson.fromJson(msg, collectionType);
			mProductInfo = mArrayItemEx.get(0);
		}
		catch(Exception e) {}
		
		if(mProductInfo == null) {
			Toast.makeText(this, R.string.product_info_error, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showProductInfo();
		}
	}

	/**
	 * Fills the panel's name and price and resets the quantity to 1.
	 */
	private void showProductInfo() {
		SharedPreferences p = getSharedPreferences("CONFIG", MODE_PRIVATE);
		String width = p.getString("DISPLAY_WIDTH", "320");  
		
		Logger.d(DEBUG_TAG, "g_code="+mProductInfo.g_code+", g_cnt="+mProductInfo.g_cnt);
		
		mProcudtName.setText(mProductInfo.g_name);
		mProductPrice.setText(Util.stringConverter(mProductInfo.g_price)+" \uffe5");
		mProductQuantity.setText("1");
	}
	
	private void productAdd() {
		String quantity = mProductQuantity.getText().toString();
		
		if(Integer.parseInt(quantity)>Integer.parseInt(mProductInfo.g_cnt)) Toast.makeText(this, R.string.lack_of_stock, Toast.LENGTH_SHORT).show();	// not enough stock
		else if(quantity==null || "0".equals(quantity) || quantity.length()==0) Toast.makeText(this, R.string.zero_product, Toast.LENGTH_SHORT).show();
		else {
			
			// Hides the keyboard before the confirmation dialog. Choosing yes hands the typed
			// quantity to addCart.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mProductQuantity.getWindowToken(), 0);
			
			AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
	  		messageDialog.setTitle("\u022e \ufffd\ufffd");
	  		messageDialog.setMessage("\ufffd\u05b9\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?");
	  		messageDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	  			public void onClick( DialogInterface dialog, int which ) {
	  				addCart(quantity);
	  			}
	  		});
	  		messageDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	  			public void onClick( DialogInterface dialog, int which ) {
	  				dialog.dismiss();
	  			}
	  		});
	  		messageDialog.show();
		}
	}
	
	/**
	 * Returns g_code and QUANTITY in a PRODUCT_CART bundle under result code PRODUCT_ACTIVITY_CODE;
	 * the caller gets it only once this activity finishes.
	 */
	private void addCart(String quantity) {
		Intent intent = new Intent();
		Bundle cart = new Bundle();
		cart.putString("g_code", mGCode);
		cart.putString("QUANTITY", quantity);
		intent.putExtra("PRODUCT_CART", cart);
		this.setResult(PRODUCT_ACTIVITY_CODE, intent);
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}
	
	public void exit() {
		AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
  		messageDialog.setTitle(R.string.app_exit_title);
  		messageDialog.setMessage(R.string.app_exit_message);
  		messageDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
  			public void onClick( DialogInterface dialog, int which ) {
  				// The cart database is closed before System.exit ends the whole process.
  				CartData.closeDatabase();
  				System.exit(0);	// exit
  			}
  		});
  		messageDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
  			public void onClick( DialogInterface dialog, int which ) {
  				dialog.dismiss();
  			}
  		});
  		messageDialog.show();
	}
	
}
