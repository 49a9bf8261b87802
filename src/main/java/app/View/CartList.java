/*
 * A scrollable shopping-cart table built in code: a header row, one row per product, a subtotal
 * row and, under a Japanese locale, a total row. Column sizes come from the display width and
 * height stored in the "CONFIG" preferences, so setFontSize must run before setArrayItem builds
 * any rows. setArrayItem keeps the caller's product list and fills mArrayCartItem with one widget
 * holder per product at the same index. That shared index lets onClick, removeItem, modifyItem and
 * updateFooterPrice move between a product and its widgets. normalCartList and modifyCartList
 * switch the rows between a read-only mode and an edit mode.
 */
package app.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.Config.Conn;
import app.Config.Util;
import app.Item.ItemEx;
import app.Ixvelio.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A remove-button click reaches onClick, which only reports the row to the listener; the row is
 * taken out only when removeItem is called.
 */
public class CartList extends ScrollView implements OnClickListener, Conn
{
	/**
	 * Used to create every child view and to read string resources.
	 */
	private final Context hContext;
    /**
     * Vertical container that is the ScrollView's single child; all header, product, footer and
     * spacer rows are appended to it in display order.
     */
    private LinearLayout mViewLayout = null;
	/**
	 * Kept by reference, so removeItem, updatePrice and cartListClear change the caller's list;
	 * entry i belongs to mArrayCartItem entry i.
	 */
	private ArrayList<ItemEx.Product> mArrayItem = null;
	/**
	 * One widget holder per product row, in the same order as mArrayItem; its size is the row
	 * count used by every loop below.
	 */
	private ArrayList<ItemEx.Cart> mArrayCartItem = new ArrayList<ItemEx.Cart>();
	private OnRemoveListener mOnRemoveListener = null;
	/**
	 * Subtotal and total price views, set when their footer rows are built; mTotalAmt is only
	 * assigned when the language is "ja".
	 */
	private TextView mProductPrice = null;
	private TextView mExpressPrice = null;
	private TextView mTotalAmt = null;
	/**
	 * Pixel sizes filled in by setFontSize; until then they stay 0, and font_size stays 10.
	 */
	private int display_width = 0;
	private int window_width = 0;
	private int display_height = 0;
	private int row_height = 0;
	private int gname_width = 0;
	private int quantity_width = 0;
	private int price_width = 0;
	private float font_size = 10;
	private int ver_padding = 0;
	private int hor_margin = 0;
	private int remove_size = 0;

	/**
	 * Receives the row index and its product when a row's remove button is tapped.
	 */
	public interface OnRemoveListener
	{
		public void onRemove(int position, ItemEx.Product mResultItem);
	}	
	
    /**
     * Only this constructor calls setFontSize, so only views built with it have their sizes ready
     * before setArrayItem.
     */
    public CartList(Context context)
    {
        super(context);

        hContext = context;
        
        setFontSize();
        
        initialize();
    }
    /**
     * The layout-inflation constructors skip setFontSize, so the caller has to call it before
     * setArrayItem or every width and height stays 0.
     */
    public CartList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        hContext = context;
        
        initialize();
    }
    public CartList(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        hContext = context;
        
        initialize();
    }    
    
    /**
     * Derives every row and column size from the stored display size; Integer.parseInt throws
     * NumberFormatException if a stored value is not numeric. With the 640x480 defaults:
     * window_width 480, row_height 48, remove_size 38, hor_margin 14, gname_width 220,
     * quantity_width 76, price_width 124, with the font fixed at 16 sp.
     */
    @SuppressWarnings("deprecation")
	public void setFontSize()
    {
    	Log.d("kapps", "setFontSize.."); 
    	
    	SharedPreferences pref = getContext().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    	display_width = Integer.parseInt(pref.getString("DISPLAY_WIDTH", "640"));
    	display_height = Integer.parseInt(pref.getString("DISPLAY_HEIGHT", "480"));
    	
    	// Leaves 160 px less than the display width; every column width below is a percentage of
    	// this value, and integer division drops the fraction (480 * 46 / 100 = 220).
    	window_width = display_width - (80*2);
    	font_size = 16;
    	ver_padding = 5;
    	row_height = (display_height * 10) / 100;
    	remove_size = (display_height * 8) / 100;
    	hor_margin = (window_width * 3) / 100;
    	gname_width = (window_width * 46) / 100;
		quantity_width = (window_width * 16) / 100;
		price_width = (window_width * 26) / 100;
    	
		Log.d("kapps", "display_width="+display_width); 
		Log.d("kapps", "window_width="+(display_width - (80*2))); 
    	Log.d("kapps", "display_height="+display_height); 
    	Log.d("kapps", "row_height="+row_height); 
    	Log.d("kapps", "gname_width="+gname_width); 
    	Log.d("kapps", "quantity_width="+quantity_width);
    	Log.d("kapps", "price_width="+price_width); 
    }

    
    /**
     * Same size rules as setFontSize, except the font scales with height: 4% of display_height, so
     * 480 gives 19.2 sp.
     */
    @SuppressWarnings("deprecation")
	public void setFontSizeOrg()
    {
    	Log.d("kapps", "setFontSize.."); 
    	
    	SharedPreferences pref = getContext().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    	display_width = Integer.parseInt(pref.getString("DISPLAY_WIDTH", "640"));
    	display_height = Integer.parseInt(pref.getString("DISPLAY_HEIGHT", "480"));
    	
    	window_width = display_width - (80*2);
    	font_size = (display_height * 4.0F) / 100.0F;
    	ver_padding = 5;
    	row_height = (display_height * 10) / 100;
    	remove_size = (display_height * 8) / 100;
    	hor_margin = (window_width * 3) / 100;
    	gname_width = (window_width * 46) / 100;
		quantity_width = (window_width * 16) / 100;
		price_width = (window_width * 26) / 100;
    	
		Log.d("kapps", "display_width="+display_width); 
		Log.d("kapps", "window_width="+(display_width - (80*2))); 
    	Log.d("kapps", "display_height="+display_height); 
    	Log.d("kapps", "row_height="+row_height); 
    	Log.d("kapps", "gname_width="+gname_width); 
    	Log.d("kapps", "quantity_width="+quantity_width);
    	Log.d("kapps", "price_width="+price_width); 
    }
    
	/**
	 * A ScrollView may host only one direct child, so rows go into this vertical layout (-1 fills
	 * the width, -2 wraps the height).
	 */
	private void initialize()
	{
		mViewLayout = new LinearLayout(hContext);
		mViewLayout.setOrientation(LinearLayout.VERTICAL);
    	addView(mViewLayout, new LinearLayout.LayoutParams(-1, -2));
	}
	
	/**
	 * Returns only the language code of the current configuration locale, such as "ja"; the
	 * country lookups before it do not affect the result.
	 */
	private String getLocale()
	{
		Locale systemLocale = getResources().getConfiguration().locale;
		systemLocale.getDisplayCountry(); 
		systemLocale.getCountry(); 
		String strLanguage = systemLocale.getLanguage();
		
		Log.d("kapps", "locale="+strLanguage); 
		
		return strLanguage;
	}
	
    /**
     * Returns true if any row's edit field is blank or holds exactly "0", and false when there are
     * no rows. "00" is not matched; with quantities "2" and "" the loop stops at the second row
     * and returns true.
     */
    public boolean isEmpty()
    {
    	boolean mEmpty = false;
    	int listSize = mArrayCartItem.size();
    	String temp = null;
    	
    	for(int i=0; i<listSize; i++)
		{   temp = mArrayCartItem.get(i).mEQuantity.getText().toString();
			if(temp.length() <= 0 || "0".equals(temp)) {mEmpty = true; break;}
		}
    	
    	return mEmpty;
    }
    
    /**
     * Rebuilds the whole table from the given list: header, then one row per product, then the
     * footers. Each row's widgets are stored in mArrayCartItem, and the line totals are computed
     * here. A null list throws at the size call.
     */
    public void setArrayItem(ArrayList<ItemEx.Product> mArrayItem_)
    {
    	mArrayItem = mArrayItem_;

    	int listSize = mArrayItem.size();
    	
    	// The views and their row entries are cleared here; cartListClear empties the caller's
    	// list as well.
    	mViewLayout.removeAllViews();
    	mArrayCartItem.clear();
    	
    	// An empty list shows only the message, so no footer rows are built and mProductPrice and
    	// mTotalAmt keep whatever they held before.
    	if(listSize == 0) {emptyCart(); return;}
    	else {showHeader();}
    	
		// 5-pixel blank gap between the header lines and the first product row.
		LinearLayout TopSpace = new LinearLayout(hContext);
		
		mViewLayout.addView(TopSpace, new LinearLayout.LayoutParams(-1, 5));
    	
		for(int i=0; i<listSize; i++)
		{   
			Log.d("kapps", "line #"+i); 
			
			// Each product is an outer vertical row holding a horizontal mRow; mRow's children, in
			// order, are the remove button, the name group (name above unit price), the hidden
			// quantity editor, the read-only quantity and the line total.
			LinearLayout row = new LinearLayout(hContext);
    		
			row.setOrientation(LinearLayout.VERTICAL);
			mViewLayout.addView(row, new LinearLayout.LayoutParams(-1, row_height));
    		
			LinearLayout mRow = new LinearLayout(hContext);
			
			mRow.setOrientation(LinearLayout.HORIZONTAL);
			mRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			row.addView(mRow, new LinearLayout.LayoutParams(-1, row_height));
			
			// Wrap-content size, so the button's drawable decides its size, unlike the remove_size
			// placeholders in the header and footer rows.
			Button mRemove = new Button(hContext);
			mRemove.setBackgroundResource(R.drawable.remove_btn);
			// Replaces the LEFT | CENTER_VERTICAL gravity set just above, so mRow ends up centred.
			mRow.setGravity(Gravity.CENTER);
			mRow.addView(mRemove, new LinearLayout.LayoutParams(-2,-2));
			
			// getLayoutParams is declared as ViewGroup.LayoutParams, so this copy keeps only width
			// and height (-2, -2) before the margin and weight are set.
			LinearLayout.LayoutParams tParam1 = new LinearLayout.LayoutParams(mRemove.getLayoutParams());
			tParam1.leftMargin = hor_margin;
			tParam1.weight = 0;
			mRemove.setLayoutParams(tParam1);
			
            // onClick finds this row by comparing the clicked view with each holder's mRemove.
            mRemove.setOnClickListener(this);
			
			LinearLayout mNameGroup = new LinearLayout(hContext);
    		
			mNameGroup.setOrientation(LinearLayout.VERTICAL);
			mRow.addView(mNameGroup, new LinearLayout.LayoutParams(-1, row_height));
			
			TextView gName = new TextView(hContext);
			gName.setGravity(Gravity.CENTER_VERTICAL);
			gName.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
			gName.setTypeface(null, Typeface.BOLD);
	        gName.setSingleLine(true);
	        gName.setEllipsize(TruncateAt.END);
			mNameGroup.addView(gName, new LinearLayout.LayoutParams(gname_width, row_height));
			
			// The name group takes the button's wrap-content size in place of the row_height given
			// at addView. Weight 1 lets it take the width left over by the fixed-width columns.
			LinearLayout.LayoutParams tParam2 = new LinearLayout.LayoutParams(mRemove.getLayoutParams());
			tParam2.leftMargin = hor_margin;
			tParam2.rightMargin = hor_margin;
			tParam2.weight = 1;
			mNameGroup.setLayoutParams(tParam2);
			
			TextView itemPrice = new TextView(hContext);
			itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
			itemPrice.setTypeface(null, Typeface.BOLD);
	        itemPrice.setSingleLine(true);
	        itemPrice.setTextColor(Color.BLACK);
	        itemPrice.setEllipsize(TruncateAt.END);
			mNameGroup.addView(itemPrice, new LinearLayout.LayoutParams(quantity_width, row_height));
			
			EditText eQuantity = new EditText(hContext);
			eQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
			eQuantity.setTypeface(null, Typeface.BOLD);
			eQuantity.setSingleLine(true);
	        eQuantity.setGravity(Gravity.CENTER);
	        eQuantity.setBackgroundResource(R.drawable.round_box); 
	        eQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
	        // The editor stays hidden until modifyCartList; the read-only tQuantity shows the same
	        // text in normal mode.
	        eQuantity.setVisibility(View.GONE);
			mRow.addView(eQuantity, new LinearLayout.LayoutParams(quantity_width, row_height));
			
			LinearLayout.LayoutParams tParam3 = new LinearLayout.LayoutParams(eQuantity.getLayoutParams());
			tParam3.weight = 0;
			tParam3.rightMargin = hor_margin;
			eQuantity.setLayoutParams(tParam3);

			TextView tQuantity = new TextView(hContext);
			tQuantity.setGravity(Gravity.CENTER);
			tQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
			tQuantity.setTypeface(null, Typeface.BOLD);
			tQuantity.setSingleLine(true);
			tQuantity.setTextColor(Color.BLACK);
			tQuantity.setEllipsize(TruncateAt.END);
			mRow.addView(tQuantity, new LinearLayout.LayoutParams(quantity_width, row_height));
			
			LinearLayout.LayoutParams tParam4 = new LinearLayout.LayoutParams(tQuantity.getLayoutParams());
			tParam4.weight = 0;
			tParam4.rightMargin = hor_margin;
			tQuantity.setLayoutParams(tParam4);
			
			TextView price = new TextView(hContext);
			price.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			price.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
			price.setTypeface(null, Typeface.BOLD);
	        price.setSingleLine(true);
	        price.setEllipsize(TruncateAt.END);
			mRow.addView(price, new LinearLayout.LayoutParams(price_width, row_height));

			LinearLayout.LayoutParams tParam5 = new LinearLayout.LayoutParams(price.getLayoutParams());
			tParam5.weight = 0;
			tParam5.rightMargin = hor_margin;
			price.setLayoutParams(tParam5);
			
			// Spacer after each product row; it is not tracked in mArrayCartItem and stays when
			// its row is removed.
			LinearLayout row2 = new LinearLayout(hContext);
			mViewLayout.addView(row2, new LinearLayout.LayoutParams(-1, 5));
			
			Log.d("kapps", "tQuantity="+mArrayItem.get(i).quantity); 
			Log.d("kapps", "itemPrice="+mArrayItem.get(i).g_price); 
			
			gName.setText(mArrayItem.get(i).g_name);
			gName.setTextColor(Color.BLACK);
			// Unit price text: g_price is made a String, run through Util.stringConverter, then
			// followed by the unit resource string.
			itemPrice.setText(Util.stringConverter(mArrayItem.get(i).g_price+"") + " " + hContext.getString(R.string.unit));
			itemPrice.setTextColor(Color.BLACK);
			eQuantity.setText(mArrayItem.get(i).quantity);
			eQuantity.setTextColor(Color.BLACK);
			tQuantity.setText(mArrayItem.get(i).quantity);
			tQuantity.setTextColor(Color.BLACK);
			
			// Line total = unit price x quantity, both parsed as int; "1200" and "3" give 3600. A
			// non-numeric value throws out of setArrayItem and leaves the table partly built, and
			// a product above the int range wraps around.
			int priceTemp = Integer.parseInt(mArrayItem.get(i).g_price) * Integer.parseInt(mArrayItem.get(i).quantity); 
			
			price.setText(Util.stringConverter(priceTemp+"") + " " + hContext.getString(R.string.unit));
			price.setTextColor(Color.BLACK);
			price.setVisibility(View.VISIBLE);
			
			// The holder keeps the widgets that later methods toggle or rewrite, plus the line
			// total as a String that updateFooterPrice sums.
			ItemEx.Cart mCartItem = new ItemEx.Cart();
			
			mCartItem.mRemove = mRemove;
			mCartItem.mItemPrice = itemPrice;
			mCartItem.mEQuantity = eQuantity;
			mCartItem.mTQuantity = tQuantity;
			mCartItem.mPrice = price;
			mCartItem.mProductPrice = priceTemp+"";
			
			mArrayCartItem.add(mCartItem);
		} 
		
		// Footers go after all product rows, so they stay at the bottom; the total row exists only
		// for "ja", the same case in which updateFooterPrice writes mTotalAmt.
		addListFooterProductPrice();

		if(getLocale().equals("ja")) {addListTotalPrice();}
		
	    updateFooterPrice();
	}
	
	/**
	 * Column titles laid out like a product row, using a remove_size placeholder button that is
	 * set to GONE below. The two 1-pixel black lines are both appended after the header row, one
	 * right after the other.
	 */
	private void showHeader()
	{
		Log.d("kapps", "showHeader.."); 
		
		LinearLayout row = new LinearLayout(hContext);
		
		row.setOrientation(LinearLayout.VERTICAL);
		mViewLayout.addView(row, new LinearLayout.LayoutParams(-1, row_height));
		
		LinearLayout mRow = new LinearLayout(hContext);
		
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		mRow.setGravity(Gravity.LEFT);
		row.addView(mRow, new LinearLayout.LayoutParams(-1, row_height));
		
		Button mRemove = new Button(hContext);
		mRow.addView(mRemove, new LinearLayout.LayoutParams(remove_size, remove_size));
		
		LinearLayout.LayoutParams tParam6 = new LinearLayout.LayoutParams(mRemove.getLayoutParams());
		tParam6.leftMargin = hor_margin;
		tParam6.weight = 0;
		mRemove.setLayoutParams(tParam6);
	
		LinearLayout mNameGroup = new LinearLayout(hContext);
		
		mNameGroup.setOrientation(LinearLayout.VERTICAL);
		mRow.addView(mNameGroup, new LinearLayout.LayoutParams(-1, row_height));
		
		TextView gName = new TextView(hContext);
		gName.setGravity(Gravity.CENTER);
		gName.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		gName.setTypeface(null, Typeface.BOLD);
        gName.setSingleLine(true);
        gName.setEllipsize(TruncateAt.END);
		mNameGroup.addView(gName, new LinearLayout.LayoutParams(gname_width, row_height));
		
		// Copies the placeholder's remove_size square (38x38 with the defaults) as the name
		// group's base size before weight 1 stretches it.
		LinearLayout.LayoutParams tParam7 = new LinearLayout.LayoutParams(mRemove.getLayoutParams());
		tParam7.rightMargin = hor_margin;
		tParam7.weight = 1;
		mNameGroup.setLayoutParams(tParam7);
		
		TextView itemPrice = new TextView(hContext);
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		itemPrice.setTypeface(null, Typeface.BOLD);
        itemPrice.setSingleLine(true);
        itemPrice.setTextColor(Color.BLACK);
        itemPrice.setEllipsize(TruncateAt.END);
		mNameGroup.addView(itemPrice, new LinearLayout.LayoutParams(quantity_width, row_height));
		
		
		EditText eQuantity = new EditText(hContext);
		eQuantity.setGravity(Gravity.CENTER_VERTICAL);
		eQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		eQuantity.setTypeface(null, Typeface.BOLD);
		eQuantity.setSingleLine(true);
		eQuantity.setGravity(Gravity.CENTER);
        eQuantity.setBackgroundResource(R.drawable.round_box); 
        eQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        eQuantity.setVisibility(View.GONE);
		// 15 px shorter than the row; the editor is GONE in this row anyway.
		mRow.addView(eQuantity, new LinearLayout.LayoutParams(quantity_width, row_height-15));

		LinearLayout.LayoutParams tParam = new LinearLayout.LayoutParams(eQuantity.getLayoutParams());
		tParam.weight = 0;
		tParam.rightMargin = hor_margin;
		eQuantity.setLayoutParams(tParam);
		
		TextView tQuantity = new TextView(hContext);
		tQuantity.setGravity(Gravity.CENTER);
		tQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		tQuantity.setTypeface(null, Typeface.BOLD);
		tQuantity.setSingleLine(true);
		tQuantity.setTextColor(Color.BLACK);
		tQuantity.setEllipsize(TruncateAt.END);
		mRow.addView(tQuantity, new LinearLayout.LayoutParams(quantity_width, row_height));

		LinearLayout.LayoutParams tParam2 = new LinearLayout.LayoutParams(tQuantity.getLayoutParams());
		tParam2.weight = 0;
		tParam2.rightMargin = hor_margin;
		tQuantity.setLayoutParams(tParam2);
		
		TextView price = new TextView(hContext);
		price.setGravity(Gravity.CENTER);
		price.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		price.setTypeface(null, Typeface.BOLD);
        price.setSingleLine(true);
        price.setEllipsize(TruncateAt.END);
		mRow.addView(price, new LinearLayout.LayoutParams(price_width, row_height));

		LinearLayout.LayoutParams tParam3 = new LinearLayout.LayoutParams(price.getLayoutParams());
		tParam3.weight = 0;
		tParam3.rightMargin = hor_margin;
		price.setLayoutParams(tParam3);
		
		LinearLayout line = new LinearLayout(hContext);
		line.setBackgroundColor(Color.BLACK);
		mViewLayout.addView(line, new LinearLayout.LayoutParams(-1, 1));
		
		mRemove.setVisibility(View.GONE);
		gName.setTextColor(Color.BLACK);
		eQuantity.setVisibility(View.GONE);
		price.setTextColor(Color.BLACK);
		
		gName.setText(R.string.cart_product);
		tQuantity.setText(R.string.cart_quantity);
		price.setText(R.string.cart_price);
		
		LinearLayout line2 = new LinearLayout(hContext);
		line2.setBackgroundColor(Color.BLACK);
		mViewLayout.addView(line2, new LinearLayout.LayoutParams(-1, 1));
	}
	
	/**
	 * Single centred message that fills the container; shown when there are no products.
	 */
	private void emptyCart()
	{
		TextView empty = new TextView(hContext);
		empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		empty.setTypeface(null, Typeface.BOLD);
        empty.setSingleLine(true);
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.empty_cart);
        
        mViewLayout.addView(empty, new LinearLayout.LayoutParams(-1, -1));
	}
	
	/**
	 * Adds a divider, then a subtotal row laid out like a product row; only its title and price
	 * column are filled. The price view is kept in mProductPrice for updateFooterPrice.
	 */
	private void addListFooterProductPrice()
	{
		LinearLayout line3 = new LinearLayout(hContext);
		line3.setBackgroundColor(Color.BLACK);
		mViewLayout.addView(line3, new LinearLayout.LayoutParams(-1, 1));
		
		LinearLayout row = new LinearLayout(hContext);
		
		row.setOrientation(LinearLayout.VERTICAL);
		mViewLayout.addView(row, new LinearLayout.LayoutParams(-1, row_height));
		
		LinearLayout mRow = new LinearLayout(hContext);
		
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		mRow.setGravity(Gravity.LEFT);
		row.addView(mRow, new LinearLayout.LayoutParams(-1, row_height));
		
		Button mRemove = new Button(hContext);
		mRow.addView(mRemove, new LinearLayout.LayoutParams(remove_size, remove_size));
		
		LinearLayout.LayoutParams tParam6 = new LinearLayout.LayoutParams(mRemove.getLayoutParams());
		tParam6.leftMargin = hor_margin;
		tParam6.weight = 0;
		mRemove.setLayoutParams(tParam6);
	
		LinearLayout mNameGroup = new LinearLayout(hContext);
		
		mNameGroup.setOrientation(LinearLayout.VERTICAL);
		mRow.addView(mNameGroup, new LinearLayout.LayoutParams(-1, row_height));
		
		TextView gName = new TextView(hContext);
		gName.setGravity(Gravity.CENTER_VERTICAL);
		gName.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		gName.setTypeface(null, Typeface.BOLD);
        gName.setSingleLine(true);
        gName.setEllipsize(TruncateAt.END);
		mNameGroup.addView(gName, new LinearLayout.LayoutParams(gname_width, row_height));
		
		LinearLayout.LayoutParams tParam7 = new LinearLayout.LayoutParams(mRemove.getLayoutParams());
		tParam7.leftMargin = hor_margin;
		tParam7.rightMargin = hor_margin;
		tParam7.weight = 1;
		mNameGroup.setLayoutParams(tParam7);
		
		TextView itemPrice = new TextView(hContext);
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		itemPrice.setTypeface(null, Typeface.BOLD);
        itemPrice.setSingleLine(true);
        itemPrice.setTextColor(Color.BLACK);
        itemPrice.setEllipsize(TruncateAt.END);
		mNameGroup.addView(itemPrice, new LinearLayout.LayoutParams(quantity_width, row_height));
		
		
		EditText eQuantity = new EditText(hContext);
		eQuantity.setGravity(Gravity.CENTER_VERTICAL);
		eQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		eQuantity.setTypeface(null, Typeface.BOLD);
		eQuantity.setSingleLine(true);
		eQuantity.setGravity(Gravity.CENTER);
        eQuantity.setBackgroundResource(R.drawable.round_box); 
        eQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        eQuantity.setVisibility(View.GONE);
		mRow.addView(eQuantity, new LinearLayout.LayoutParams(quantity_width, row_height-15));

		LinearLayout.LayoutParams tParam = new LinearLayout.LayoutParams(eQuantity.getLayoutParams());
		tParam.weight = 0;
		tParam.rightMargin = hor_margin;
		eQuantity.setLayoutParams(tParam);
		
		TextView tQuantity = new TextView(hContext);
		tQuantity.setGravity(Gravity.CENTER);
		tQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		tQuantity.setTypeface(null, Typeface.BOLD);
		tQuantity.setSingleLine(true);
		tQuantity.setTextColor(Color.BLACK);
		tQuantity.setEllipsize(TruncateAt.END);
		mRow.addView(tQuantity, new LinearLayout.LayoutParams(quantity_width, row_height));

		LinearLayout.LayoutParams tParam2 = new LinearLayout.LayoutParams(tQuantity.getLayoutParams());
		tParam2.weight = 0;
		tParam2.rightMargin = hor_margin;
		tQuantity.setLayoutParams(tParam2);
		
		TextView price = new TextView(hContext);
		price.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		price.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		price.setTypeface(null, Typeface.BOLD);
        price.setSingleLine(true);
        price.setEllipsize(TruncateAt.END);
		mRow.addView(price, new LinearLayout.LayoutParams(price_width, row_height));

		LinearLayout.LayoutParams tParam3 = new LinearLayout.LayoutParams(price.getLayoutParams());
		tParam3.weight = 0;
		tParam3.rightMargin = hor_margin;
		price.setLayoutParams(tParam3);
		
		mRemove.setVisibility(View.GONE);
		gName.setText(R.string.product_price_title);
		gName.setTextColor(Color.BLACK);
		eQuantity.setVisibility(View.GONE);
		tQuantity.setText("");
		price.setTextColor(Color.BLACK);
		
		mProductPrice = price;
	}
	
	/**
	 * Two-column row whose heights and widths are passed through Util.DipToPixel, unlike the other
	 * rows that use the pixel sizes directly. Weight 1 on both texts splits the width between
	 * title and amount, and the amount view is kept in mExpressPrice.
	 */
	private void addListFooterExpressPrice()
	{
		LinearLayout row = new LinearLayout(hContext);
		
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		mViewLayout.addView(row, new LinearLayout.LayoutParams(-1, Util.DipToPixel(hContext, row_height)));

        int padding = Util.DipToPixel(hContext, 5);
        row.setPadding(padding, padding, padding, padding);
        
		TextView expressPriceTitle = new TextView(hContext);
		expressPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		expressPriceTitle.setTypeface(null, Typeface.BOLD);
        expressPriceTitle.setSingleLine(true);
        expressPriceTitle.setEllipsize(TruncateAt.END);
		row.addView(expressPriceTitle, new LinearLayout.LayoutParams(Util.DipToPixel(hContext, price_width), Util.DipToPixel(hContext, row_height)));
		
		LinearLayout.LayoutParams tParam = new LinearLayout.LayoutParams(expressPriceTitle.getLayoutParams());
		tParam.weight = 1;
		expressPriceTitle.setLayoutParams(tParam);
		
		TextView expressPrice = new TextView(hContext);
		expressPrice.setGravity(Gravity.RIGHT);
		expressPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		expressPrice.setTypeface(null, Typeface.BOLD);
        expressPrice.setSingleLine(true);
        expressPrice.setEllipsize(TruncateAt.END);
		row.addView(expressPrice, new LinearLayout.LayoutParams(Util.DipToPixel(hContext, price_width), Util.DipToPixel(hContext, row_height)));
		LinearLayout.LayoutParams tParam2 = new LinearLayout.LayoutParams(expressPrice.getLayoutParams());
		tParam2.weight = 1;
		expressPrice.setLayoutParams(tParam2);
		
		LinearLayout line4 = new LinearLayout(hContext);
		line4.setBackgroundColor(Color.BLACK);
		mViewLayout.addView(line4, new LinearLayout.LayoutParams(-1, 1));
		
		expressPriceTitle.setText(R.string.express_price_title);
		
		mExpressPrice = expressPrice;
	}	
	
	/**
	 * Same layout as the subtotal row, labelled with tot_amt2 and followed by a divider. Its price
	 * view becomes mTotalAmt, which updateFooterPrice fills.
	 */
	private void addListTotalPrice()
	{
		LinearLayout row = new LinearLayout(hContext);
		
		row.setOrientation(LinearLayout.VERTICAL);
		mViewLayout.addView(row, new LinearLayout.LayoutParams(-1, row_height));
		
		LinearLayout mRow = new LinearLayout(hContext);
		
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		mRow.setGravity(Gravity.LEFT);
		row.addView(mRow, new LinearLayout.LayoutParams(-1, row_height));
		
		Button mRemove = new Button(hContext);
		mRow.addView(mRemove, new LinearLayout.LayoutParams(remove_size, remove_size));
		
		LinearLayout.LayoutParams tParam6 = new LinearLayout.LayoutParams(mRemove.getLayoutParams());
		tParam6.leftMargin = hor_margin;
		tParam6.weight = 0;
		mRemove.setLayoutParams(tParam6);
	
		LinearLayout mNameGroup = new LinearLayout(hContext);
		
		mNameGroup.setOrientation(LinearLayout.VERTICAL);
		mRow.addView(mNameGroup, new LinearLayout.LayoutParams(-1, row_height));
		
		TextView gName = new TextView(hContext);
		gName.setGravity(Gravity.CENTER_VERTICAL);
		gName.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		gName.setTypeface(null, Typeface.BOLD);
        gName.setSingleLine(true);
        gName.setEllipsize(TruncateAt.END);
		mNameGroup.addView(gName, new LinearLayout.LayoutParams(gname_width, row_height));
		
		LinearLayout.LayoutParams tParam7 = new LinearLayout.LayoutParams(mRemove.getLayoutParams());
		tParam7.leftMargin = hor_margin;
		tParam7.rightMargin = hor_margin;
		tParam7.weight = 1;
		mNameGroup.setLayoutParams(tParam7);
		
		TextView itemPrice = new TextView(hContext);
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		itemPrice.setTypeface(null, Typeface.BOLD);
        itemPrice.setSingleLine(true);
        itemPrice.setTextColor(Color.BLACK);
        itemPrice.setEllipsize(TruncateAt.END);
		mNameGroup.addView(itemPrice, new LinearLayout.LayoutParams(quantity_width, row_height));
		
		
		EditText eQuantity = new EditText(hContext);
		eQuantity.setGravity(Gravity.CENTER_VERTICAL);
		eQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		eQuantity.setTypeface(null, Typeface.BOLD);
		eQuantity.setSingleLine(true);
		eQuantity.setGravity(Gravity.CENTER);
        eQuantity.setBackgroundResource(R.drawable.round_box); 
        eQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        eQuantity.setVisibility(View.GONE);
		mRow.addView(eQuantity, new LinearLayout.LayoutParams(quantity_width, row_height-15));

		LinearLayout.LayoutParams tParam = new LinearLayout.LayoutParams(eQuantity.getLayoutParams());
		tParam.weight = 0;
		tParam.rightMargin = hor_margin;
		eQuantity.setLayoutParams(tParam);
		
		TextView tQuantity = new TextView(hContext);
		tQuantity.setGravity(Gravity.CENTER);
		tQuantity.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		tQuantity.setTypeface(null, Typeface.BOLD);
		tQuantity.setSingleLine(true);
		tQuantity.setTextColor(Color.BLACK);
		tQuantity.setEllipsize(TruncateAt.END);
		mRow.addView(tQuantity, new LinearLayout.LayoutParams(quantity_width, row_height));

		LinearLayout.LayoutParams tParam2 = new LinearLayout.LayoutParams(tQuantity.getLayoutParams());
		tParam2.weight = 0;
		tParam2.rightMargin = hor_margin;
		tQuantity.setLayoutParams(tParam2);
		
		TextView price = new TextView(hContext);
		price.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		price.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
		price.setTypeface(null, Typeface.BOLD);
        price.setSingleLine(true);
        price.setEllipsize(TruncateAt.END);
		mRow.addView(price, new LinearLayout.LayoutParams(price_width, row_height));

		LinearLayout.LayoutParams tParam3 = new LinearLayout.LayoutParams(price.getLayoutParams());
		tParam3.weight = 0;
		tParam3.rightMargin = hor_margin;
		price.setLayoutParams(tParam3);
		
		LinearLayout line = new LinearLayout(hContext);
		line.setBackgroundColor(Color.BLACK);
		mViewLayout.addView(line, new LinearLayout.LayoutParams(-1, 1));
		
		mRemove.setVisibility(View.GONE);
		gName.setText(R.string.tot_amt2);
		gName.setTextColor(Color.BLACK);
		eQuantity.setVisibility(View.GONE);
		tQuantity.setText("");
		price.setTextColor(Color.BLACK);
		
		mTotalAmt = price;
	}		
	
	/**
	 * Read-only mode: hides each row's remove button, editor and unit price, shows the read-only
	 * quantity and closes the soft keyboard. With no rows left it replaces everything, footers
	 * included, with the empty message. Any exception is swallowed.
	 */
	public void normalCartList()
	{
		try{
			int listSize = mArrayCartItem.size();
			
			// CartList is empty state
			if(listSize == 0) {mViewLayout.removeAllViews(); emptyCart(); return;}
			
			for(int i=0; i<listSize; i++)
			{
				mArrayCartItem.get(i).mRemove.setVisibility(View.GONE);
				mArrayCartItem.get(i).mEQuantity.setVisibility(View.GONE);                                                   
				mArrayCartItem.get(i).mItemPrice.setVisibility(View.GONE);
				mArrayCartItem.get(i).mTQuantity.setVisibility(View.VISIBLE);
			}
			
			InputMethodManager imm = (InputMethodManager)hContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Index 0 exists here because an empty list returned above; the first editor's window
			// token is used to hide the keyboard.
			imm.hideSoftInputFromWindow(mArrayCartItem.get(0).mEQuantity.getWindowToken(), 0);
		}catch (Exception e) {};
	}	
	
	/**
	 * Edit mode: shows the remove buttons and quantity editors and hides the read-only quantities;
	 * the unit price hidden by normalCartList is left as it is.
	 */
	public void modifyCartList()
	{
		try{
			for(int i=0; i<mArrayCartItem.size(); i++)
			{
				mArrayCartItem.get(i).mRemove.setVisibility(View.VISIBLE);
				mArrayCartItem.get(i).mEQuantity.setVisibility(View.VISIBLE);
				mArrayCartItem.get(i).mTQuantity.setVisibility(View.GONE);
			}
		}catch (Exception e) {};
	}	

	/**
	 * Counts widget rows, which leave the list together with their mArrayItem entries.
	 */
	public int getCartListCount()
	{
		int count = 0;
		
		try{count = mArrayCartItem.size();}catch (Exception e) {};
		
		return count;
	}	

	/**
	 * Empties the caller's product list (shared by reference), the holders and every view, footers
	 * included, without adding the empty message.
	 */
	public void cartListClear()
	{
		if(mArrayItem != null) mArrayItem.clear();
		if(mArrayCartItem != null) mArrayCartItem.clear();
		
		mViewLayout.removeAllViews();
	}

	public void setOnRemoveListener(OnRemoveListener mOnRemoveListener_) {mOnRemoveListener = mOnRemoveListener_;}
	
	/**
	 * The product leaves mArrayItem at once and later rows shift down one index; hideCartRowRemove
	 * removes the matching holder at the same position, so the index must be valid in both lists.
	 */
	public void removeItem(int position) {mArrayItem.remove(position); hideCartRowRemove(position);}

	/**
	 * Applies every row's edited quantity through updatePrice; a row whose text does not parse
	 * keeps its old values and the loop moves on. The footer is then recomputed; any other
	 * exception, such as a missing footer view, is swallowed.
	 */
	public void modifyItem()
	{
		try{
			for(int i=0; i<mArrayCartItem.size(); i++) {try{updatePrice(i);}catch (NumberFormatException e) {}}
			
			updateFooterPrice();
		}catch (Exception e) {};		
	}
	
	/**
	 * Writes one row's edited quantity into the product model and both quantity views, and
	 * recomputes its line total; price 500 and quantity "3" give 1500.
	 */
	private void updatePrice(int position)
	{
		String quantity = mArrayCartItem.get(position).mEQuantity.getText().toString();
		
		// Parses the edited text before the model is written, so an empty or non-numeric quantity
		// throws here and the row keeps its old quantity; modifyItem goes on with the other rows and
		// the footer. isEmpty reports the empty and "0" cases beforehand.
		int priceTemp = Integer.parseInt(mArrayItem.get(position).g_price) * Integer.parseInt(quantity);
		
		// Writes into the caller's product object, so the edited quantity outlives this view.
		mArrayItem.get(position).quantity = quantity;            
		
		mArrayCartItem.get(position).mEQuantity.setText(quantity);                
		mArrayCartItem.get(position).mTQuantity.setText(quantity);
		
		mArrayCartItem.get(position).mProductPrice = priceTemp+"";
		mArrayCartItem.get(position).mPrice.setText(Util.stringConverter(priceTemp+"") + " " + hContext.getString(R.string.unit));
	}
	
	/**
	 * Adds up the stored line totals into the subtotal; a line total that is not numeric throws
	 * NumberFormatException to the caller. With no rows the subtotal shows 0.
	 */
	private void updateFooterPrice()
	{
		int productPrice = 0;
		
		int listSize = mArrayCartItem.size();
		
		for(int i=0; i<listSize; i++) {int temp = Integer.parseInt(mArrayCartItem.get(i).mProductPrice); productPrice += temp;}
		
		// mProductPrice exists only after setArrayItem built rows; after the empty-list path it
		// was never set here, so this call fails.
		mProductPrice.setText(Util.stringConverter(productPrice+"") + " " + hContext.getString(R.string.unit));
		
		if(getLocale().equals("ja")) 
		{   
			// Multiplies by 1.05 and truncates: 3500 gives 3675 and 999 gives 1048 (1048.95 cut
			// down).
			int tax = (int)((float)productPrice * 1.05); 
			mTotalAmt.setText(Util.stringConverter(tax+"") + " " + hContext.getString(R.string.unit));
		}
		else if (getLocale().equals("ko"))
		{   
			int tax; tax = (int)((float)productPrice * 1.1);
		}
	}	
	
	/**
	 * Slides the row left by its own width while fading it out. Its widgets leave mArrayCartItem at
	 * once, in step with mArrayItem; the row leaves mViewLayout once the animation ends, about
	 * 600 ms later (500 duration plus 100 offset plus the 10 ms post).
	 */
	private void hideCartRowRemove(final int index)
	{
		// v is the horizontal mRow holding the button; it is read before the holder is dropped.
		final View v = (View)mArrayCartItem.get(index).mRemove.getParent();
		// The holder leaves the list before the animation starts, so indexes line up with
		// mArrayItem, which removeItem has already shortened.
		mArrayCartItem.remove(index);
		
		Anim anim = new Anim(hContext);
		
		anim.setAlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setStartOffset(100);
		// Moves the row left by its current width, so a row not yet laid out (width 0) only fades.
		anim.setTranslateAnimation(0, -v.getWidth(), 0, 0);
		anim.setOnAnimationListener(new Anim.OnAnimAnimationListener() 
		{
			public void onAnimationStart(View v) {}
			public void onAnimationRepeat(View v) {}
			
			public void onAnimationEnd(final View v) 
			{
				// new Handler() binds to the calling thread's Looper, so the removal runs on the
				// thread that delivered the animation callback.
				Handler mHandler = new Handler();

				mHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						mViewLayout.removeView(v);
						// The views are removed in a posted Runnable rather than directly inside
						// the animation-end callback.
						// Removing the parent of v takes out the whole outer row container added
						// to mViewLayout. The 5-pixel spacer added after the row stays in place.
						mViewLayout.removeView((View)v.getParent());
						
						// The sum is taken again from the shortened holder list, so the subtotal
						// drops by the removed line total.
						updateFooterPrice();
					}
				}, 10);
			}
		});

		anim.startAnimation(v);
	}
	
	/**
	 * Matches by object identity against each holder's remove button and returns -1 when no row
	 * owns the view.
	 */
	private int findViewPosition(View v)
	{
		int position = -1;
		int listSize = mArrayCartItem.size();
		
		for(int i=0; i<listSize; i++)
		{
			if(v == mArrayCartItem.get(i).mRemove) {position = i; break;}
		}
		
		return position;
	}
	
	/**
	 * Ignores views that are not a row's remove button; otherwise it passes the index and the
	 * product at that same index to the listener, if one is set.
	 */
	public void onClick(View v)
	{
		final int index = findViewPosition(v);
		
		if(index < 0) return;
		
		if(mOnRemoveListener != null) mOnRemoveListener.onRemove(index, mArrayItem.get(index));
	}
}
