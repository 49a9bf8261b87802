/*
 * Shows the signed-in user's order history as a paged list, loading each page from the server and
 * appending it to the rows already shown. onCreate binds the views, reads the saved login ID and
 * password through Session, then requests the first page. Each successful response goes to
 * dataRender, which parses it into mArrayItem, the adapter's backing list, after which mPage
 * advances so the footer's more button fetches the next page. Tapping an order opens ShowWebview
 * on that order's detail URL plus the device language; onBackPressed closes the in-screen detail
 * panel first when it is visible.
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.Config.Conn;
import app.Item.ItemEx;
import app.ListController.OrderListAdapter;
import app.WebController.AsyncQMartRunner;
import app.WebController.QMartWebViewClient;
import app.WebController.Session;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Conn {
	
	private static final String DEBUG_TAG="kapps";
	
	private TextView mTitle = null;
	private LinearLayout mListPage = null;
	private LinearLayout mDetailPage = null;
	private ListView mListView = null;
	private OrderListAdapter mListAdapter = null;
	/**
	 * Backing list shared with mListAdapter; the shown code only ever appends to it, so rows from
	 * every loaded page accumulate.
	 */
	private ArrayList<ItemEx.OrderList> mArrayItem = new ArrayList<ItemEx.OrderList>();
	private LayoutInflater mInflater = null;
	private Button mListMore = null;
	/**
	 * Number of the next page to request; it starts at 1 and rises only after a response arrives,
	 * so a failed request leaves it unchanged and the next tap asks for the same page again.
	 */
	private int mPage = 1;
	
	private String mId = null;
	private String mPw = null;
	private WebView mOrderDetail = null;
	
	private Button btnBack = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_list);
		this.initialize();

		mTitle.setText(R.string.order_list);
		
		// Must run before getOrderList, because the request sends mId as mb_id.
		loginCheck();
		
		this.getOrderList(mPage);
	}

	private void loginCheck() {
		Log.d(DEBUG_TAG, "loginCheck..");
		Bundle savedSession = Session.readSession(this, "LOGIN");
		
		mId = savedSession.getString("ID");
		mPw = savedSession.getString("PW");
	}
	
	private void initialize() {
		btnBack = (Button)findViewById(R.id.Back);
		btnBack.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.Title);

		mListPage = (LinearLayout)findViewById(R.id.List_Page);
		mListPage.setVisibility(View.VISIBLE);
		
		mDetailPage = (LinearLayout)findViewById(R.id.Detail_Page);
		mDetailPage.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.ListView);
		mListAdapter = new OrderListAdapter(this, R.layout.orderlist_row, mArrayItem);
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added before setAdapter, which older ListView versions require; the more
		// button inside it can only be found after this inflation.
		mListView.addFooterView(mInflater.inflate(R.layout.list_footer, null));
		mListView.setAdapter(mListAdapter);
		mListMore = (Button)this.findViewById(R.id.List_Footer_More);
		mListMore.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		
		mOrderDetail = (WebView)findViewById(R.id.WebView);
		mOrderDetail.setVerticalScrollBarEnabled(false);
		mOrderDetail.setHorizontalScrollBarEnabled(false);
		mOrderDetail.setWebViewClient(new QMartWebViewClient(this));
		mOrderDetail.getSettings().setJavaScriptEnabled(true);
		
		mPage =1;
	}
	
	/**
	 * The request's page value is read from mPage rather than the argument; both callers pass
	 * mPage, so after page 1 loads the next call asks for page 2.
	 */
	private void getOrderList(int page){
		Bundle params = new Bundle();
		params.putString("mb_id", mId);
		params.putString("page", String.valueOf(mPage));
		Log.d(DEBUG_TAG, "MB_ID=" + mId);
		new AsyncQMartRunner(this, R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {

			public void onComplete(String response) {
				// dataRender runs before mPage++, so while rendering mPage still holds the page
				// just loaded, which its scroll-to-top check relies on.
				dataRender(response);
				mPage++;
			}

			public void onError(Exception e) {
				Toast.makeText(OrderList.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			
		}, "http://shop.example/app/orderlist.php", params);
	}

	private void dataRender(String response) {
		
		// A response that is not a JSON list of orders throws here and is swallowed, leaving the
		// rows and the footer button as they were.
		try {
			Gson gson = new Gson();
			TypeToken<List<ItemEx.OrderList>> listType = new TypeToken<List<ItemEx.OrderList>>(){};
			ArrayList<ItemEx.OrderList> temp = gson.fromJson(response, listType.getType());
			
			final int SIZE = temp.size();
			
			for (int i = 0; i < SIZE; i++) {
				mArrayItem.add(temp.get(i));
			}
			
			// A full page of 10 means more orders may follow
			if (SIZE >= 10) {
				mListMore.setVisibility(View.VISIBLE);
			} else {
				mListMore.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
		
		// The toast appears only when no orders have loaded across all pages; a later empty page
		// just refreshes the existing list.
		if(mArrayItem.size() == 0)
			Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_SHORT).show();
		else
			mListAdapter.notifyDataSetChanged();
			
		
		// Only the first page's render scrolls to the top; later pages keep the current scroll
		// position.
		if(mPage==1){mListView.setSelection(0);}
	}

	public void onClick(View v) {
		if(v == mListMore){
			Log.d(DEBUG_TAG, "getOrderList Page=" + Integer.toString(mPage));
			this.getOrderList(mPage);
		}else if(v == btnBack){
			finish();
		}
	}

	public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
		Log.d(DEBUG_TAG, "onItemClick #1");
		if (av == mListView) {
			// With no header views, the tapped row's index maps straight into mArrayItem, e.g. the
			// third row is mArrayItem.get(2).
			Log.d(DEBUG_TAG, "URL=" + mArrayItem.get(index).detail_url + "&lang=" + getLocale());

			Intent intent = new Intent();
			intent.setClass(this, ShowWebview.class);
			intent.putExtra("FULLURL",mArrayItem.get(index).detail_url + "&lang=" + getLocale());
			intent.putExtra("URL","");
			intent.putExtra("TITLE", getString(R.string.cart));
			
			this.startActivity(intent);
		}
	}

	/**
	 * Returns only the language code of the current configuration locale, e.g. "en" for English
	 * (United States), used as the lang query value.
	 */
	private String getLocale() {
		Resources systemRes = this.getResources();
		Configuration sysConfig = systemRes.getConfiguration();
		Locale systemLocale = sysConfig.locale;
		
		String strCountry = systemLocale.getDisplayCountry();
		String country2 = systemLocale.getCountry();
		String strLanguage = systemLocale.getLanguage();
		Log.d(DEBUG_TAG, "locale=" + strLanguage);
		
		return strLanguage;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the detail panel and restores the list title; only when the list is
		// showing does it leave the activity.
		if (mDetailPage.getVisibility() == View.VISIBLE) {
			mTitle.setText(R.string.order_list);
			mListPage.setVisibility(View.VISIBLE);
			mDetailPage.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

}
