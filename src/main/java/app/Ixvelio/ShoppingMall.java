/*
 * Shows a paged, searchable product list inside a tab hosted by the MenuGroup parent, and adds
 * chosen products to a local cart. Every search and page load goes through getProductList, which
 * posts the keyword, page, category code and member id to the search endpoint. dataRender then
 * appends the parsed JSON products to mArrayItem, which backs the list adapter, and mPage
 * advances. A category code handed over by the parent starts a fresh search on resume and is
 * cleared after each render. Tapping a row opens ProductInfo, and the quantity it returns is
 * matched back to the listed product by g_code and written through CartData.
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.Config.Conn;
import app.Database.CartData;
import app.Item.ItemEx;
import app.ListController.ProductListAdapter;
import app.WebController.AsyncQMartRunner;
import app.WebController.Session;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShoppingMall extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Conn {

    private ListView        mProductList    = null;
    private ProductListAdapter mListAdapter = null;
    /**
     * Backing list handed to the adapter. dataRender appends to it and search clears it, each
     * change followed by notifyDataSetChanged. Row positions and compartProduct index into it.
     */
    private ArrayList<ItemEx.Product> mArrayItem = new ArrayList<ItemEx.Product>();
    private LayoutInflater  mInflater       = null;
    
    private EditText        mKeyWord        = null;
    private Button          mBtnLogin       = null;
    private Button          mBack           = null;
    private Button          mSearch         = null;
    private Button          mListMore       = null;
    /**
     * Member id from the LOGIN session, or from SESSION when that has no id; sent as mb_id and may
     * stay null.
     */
    private String          mId             = null;
    private String          mCCode          = null;
    /**
     * Next page to request: it starts at 1, search resets it to 1, and it goes up by one after
     * each completed response.
     */
    private int             mPage           = 1;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("", "ShoppingMall start..");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_mall);
        // The cart database is opened before any CartData.addCart call that a ProductInfo result
        // can trigger.
        CartData.openDatabase();
        initialize();
        
        // With no category code from the parent, the first page loads here. With a code, nothing
        // loads here, and onResume's getCCode runs the category search instead.
        boolean isCat = checkCCode();
        if(isCat){
            getProductList(mPage);
        }
    }
    
    /**
    * [Function] initialize
    * [Description] Initialize
    */
    private void initialize(){
        mProductList    = (ListView)findViewById(R.id.Product_List);
        mListAdapter    = new ProductListAdapter(this, R.layout.product_row, mArrayItem);
        mInflater       = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );

        // The footer holding the More button is added before setAdapter, which older ListView
        // versions require.
        mProductList.addFooterView(mInflater.inflate(R.layout.list_footer, null));
        mProductList.setAdapter(mListAdapter);
        mKeyWord        = (EditText)findViewById(R.id.KeyWord);

        mBack           = (Button)findViewById(R.id.Back);
        mSearch         = (Button)findViewById(R.id.Search);
        mListMore       = (Button)findViewById(R.id.List_Footer_More);

        mBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mListMore.setOnClickListener(this);
        mProductList.setOnItemClickListener(this);

        mId =  Session.readSession(this, "LOGIN").getString("ID");
        if(mId==null) {
          mId =  Session.readSession(this, "SESSION").getString("ID");
        }
        
        Log.d("", "mId=" + mId);
    }
    
    /**
    * [Function] checkCCode
    * [Description] Check Category code; true when no category code is set
    */
    private boolean checkCCode(){
        boolean ercode = false;
        MenuGroup mg = (MenuGroup)getParent();
        String code = mg.getCCode();
        if(code==null||code.length()==0){
            ercode = true;
        } else {
            // A non-empty parent code is kept in mCCode as a side effect, so later requests send
            // it as c_code.
            mCCode = code;
            Log.d("", "Ccode =" + mCCode);
        }
        
        return ercode;
    }
    
    /**
     * [Function] getProductList
     * [Description] get product list
     */
    private void getProductList(int page) {
        Bundle params = new Bundle();
        params.putString("g_name", mKeyWord.getText().toString());
        // The request sends mPage, so each call fetches the page after the last one rendered;
        // c_code and mb_id may be null.
        params.putString("page", "" + mPage);
        params.putString("c_code", mCCode);
        params.putString("mb_id", mId);
        Log.d("", "mId=" + mId);
        
        new AsyncQMartRunner(this, R.string.loading)
        .request(new AsyncQMartRunner.OnRequestListener() {
            public void onComplete(String response) {
                Log.d("kapps", "response=" + response);
                dataRender(response);
                // mPage advances only after a response was handled, so a failed request leaves it
                // unchanged and More asks for the same page again.
                mPage++;
            }
            
            public void onError(Exception e) {
                Toast.makeText(ShoppingMall.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }, "http://shop.example/app/gsearch.php", params);
    }
      
    /**
     * [Function] dataRender
     * [Description] render data
     * @param response
     */
    private void dataRender(String response) {
        try{
            Gson gson = new Gson();
            Type sType = new TypeToken<List<ItemEx.Product>>() {}.getType();
            ArrayList<ItemEx.Product> data = gson.fromJson(response, sType);
            
            // A null or malformed response throws inside the try, so nothing is appended and the
            // More button keeps its state.
            int size = data.size();
            
            for(int i = 0; i < size; i++){
                mArrayItem.add(data.get(i));
            }
            
            // Twenty or more items count as a full page and keep More visible. For example, 20
            // items on page 1 show it, and 7 on page 2 hide it with 27 rows listed.
            if(size >= 20) mListMore.setVisibility(View.VISIBLE);
            else mListMore.setVisibility(View.GONE);
                        
        }catch(Exception e){
        }
        
        // The empty message checks the whole list, so a short later page does not show it.
        if(mArrayItem.size()==0){
            Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
        }
        
        // mPage still holds the number of the page just rendered, since onComplete increments it
        // afterwards, so only a first page scrolls back to the top.
        if(mPage==1) mProductList.setSelection(0);
        // After rendering, the parent's category code is cleared so the next onResume does not
        // repeat the category search.
        mListAdapter.notifyDataSetChanged();
        
        ((MenuGroup)getParent()).setCCode(null);
    }
    /**
     * [Function] search
     * [Description] search
     */
    private void search(){
      mPage = 1;
      mArrayItem.clear();
      // Notifying right after the clear empties the visible list before the new request returns.
      mListAdapter.notifyDataSetChanged();
      mListMore.setVisibility(View.GONE);
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mKeyWord.getWindowToken(), 0);
      getProductList(mPage);
    }
    
    /**
     * [Function] getCCode
     * [Description] Get category code
     */
    private void getCCode(){
        MenuGroup mg = (MenuGroup)getParent();
        String code = mg.getCCode();
        // A null or empty code skips this, as checkCCode then loaded the first page. Any other code
        // clears the keyword and starts a fresh category search.
        if(code!=null && code.length()>0){
            mCCode = code; 
            mKeyWord.setText("");
            search();
        }
    }
    
    private void showProductInfo(int number){
        Intent intent = new Intent();
        intent.setClass(this, ProductInfo.class);
        // The product's g_code is what ProductInfo receives and later sends back for the cart.
        intent.putExtra("g_code", mArrayItem.get(number).g_code);
        // onActivityResult matches this request code before adding to the cart.
        startActivityForResult(intent, PRODUCT_ACTIVITY_CODE);
        overridePendingTransition(R.anim.translate, 0);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        if(v == mBack) {
            ((MenuGroup)getParent()).setCurrentTab(TAB_CATEGORY_INDEX);
        } else if(v == mBtnLogin){
            ((MenuGroup)getParent()).setCurrentTab(TAB_SETTING_INDEX);
        } else if(v == mSearch){
            // A typed search sends no category code, unlike the category search started from
            // getCCode.
            mCCode = null;
            search();
        } else if(v == mListMore){
            getProductList(mPage);
        }
    }
    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent == mProductList){
            showProductInfo(position);
        }
    }
    
    /**
     * [Function] addProductCart
     * [Description] Add product cart
     * @param data
     */
    private void addProductCart(Intent data){
        // Expects a PRODUCT_CART bundle holding g_code and QUANTITY as strings.
        Bundle pBundle = data.getBundleExtra("PRODUCT_CART");
        String g_code = pBundle.getString("g_code");
        String qty  = pBundle.getString("QUANTITY");
        // The product is looked up again in the current list. If a new search has removed it,
        // index is -1 and nothing is added or shown.
        int index = compartProduct(g_code);
        if(index!=-1){
            ContentValues cv = new ContentValues();
            cv.put("idx", mArrayItem.get(index).idx);
            cv.put("c_code", mArrayItem.get(index).c_code);
            cv.put("g_code", mArrayItem.get(index).g_code);
            cv.put("g_img", mArrayItem.get(index).g_img);
            cv.put("g_price", mArrayItem.get(index).g_price);
            cv.put("g_name", mArrayItem.get(index).g_name);
            cv.put("QUANTITY", qty);
            // The boolean from addCart picks the success or failure message.
            boolean state = CartData.addCart(cv);
            if(state) Toast.makeText(this, R.string.add_cart_success, Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, R.string.add_cart_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * [Function] compartProduct
     * [Description] Compart product
     * @param g_code
     */
    private int compartProduct(String g_code){
        // Linear scan that returns the first row whose g_code equals the argument, or -1 when none
        // does.
        int result = -1;
        int size = mArrayItem.size();
        for(int i = 0; i < size; i++){
            if(mArrayItem.get(i).g_code.equals(g_code)){
                result = i;
                break;
            }
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // getCCode runs before super.onResume on each resume, so a category chosen in another tab
        // starts a new search when this tab returns.
        getCCode();

        super.onResume();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        MenuGroup mg = (MenuGroup)getParent();
        // Back is handed to the parent's exit instead of finishing this tab.
        mg.exit();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as ProductInfo returned data.
        if(requestCode==PRODUCT_ACTIVITY_CODE){
            if(data!=null){
                addProductCart(data);      
            }
        }
    }
    
}
