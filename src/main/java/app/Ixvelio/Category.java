/*
 * Shows a scrolling list of shop categories that the server sends as JSON, ten rows per page, with
 * a More button in the list footer for the next page. onCreate builds the views, takes the member
 * id from the saved login session (falling back to a demo id), asks the server how many notice
 * popups exist, and then loads the first page. mMode chooses between top-level categories
 * requested by member id and sub-categories requested by mCCode, and each mode has its own page
 * counter. Every response is parsed and appended to mArrayItem, the list shared with the adapter.
 * Picking a row passes its c_code either to a MenuGroup parent or back to the caller as the
 * activity result.
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.Config.Conn;
import app.Item.ItemEx;
import app.ListController.CategoryListAdapter;
import app.WebController.AsyncQMartRunner;
import app.WebController.Session;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class Category extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Conn {
	
	/**
	 * Only "Level0" and "Level1" are compared. The mode picks the branch in getCategoryList and
	 * the page counter that dataRender checks.
	 */
	private String mMode = "Level0";
	private String mCCode = null;
	private ListView mCategoryList = null;
	private CategoryListAdapter mListAdapter = null;
	/**
	 * This list backs mListAdapter. dataRender appends to it, the Back path empties it through the
	 * adapter, and onItemClick reads it by row position.
	 */
	private ArrayList<ItemEx.Category> mArrayItem = new ArrayList<ItemEx.Category>();
	private LayoutInflater mInflater = null; //리스트뷰 footer layout으로 getLayoutInflater();에서도 얻을 수 있다
	
	private Button mBack = null; 
	private Button mListMore = null;
	private TextView mMessage = null;
	private String mId = null;
	/**
	 * mPage1 is the next Level0 page to request and mPage2 the next Level1 page. Each grows only
	 * after a successful response, so a failed request is retried with the same page number.
	 */
	private int mPage1 = 1;
	private int mPage2 = 1;
	private int mPopCount = 0;
	private String mSender = null;
	private String mailAddress = "contact@mail.example";
	private String m_device_id = null;
	private String c2dm_reg_id = null;
	private String mCode = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("kapps", "onCreate..");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.category);
		
		initialize();

		m_device_id = Settings.System.getString(getContentResolver(), 
				 Settings.System.ANDROID_ID);

		// If the session has no stored id, the demo id is used and a toast says so, which means
		// later requests always carry some member id.
		mId = Session.readSession(this, "LOGIN").getString("ID");
		Log.d("kapps", "mId=" + mId);
		if (mId == null || mId.length() == 0) {
			mId = "susimenu"; //데모 id
			Toast.makeText(this, R.string.use_demo, Toast.LENGTH_SHORT).show();
		}
		// The popup count is requested before the first category page. A positive count opens
		// NoticePopup on top of this screen.
		getPopupCount(); //공지팝업
		getCategoryList();
	}
	
	private void initialize() {
		Log.d("kapps", "initialize..");
		//카테고리 리스트 생성
		mCategoryList = (ListView) findViewById(R.id.Category_List);
		mListAdapter = new CategoryListAdapter(this, R.layout.category_row, mArrayItem);
		
		//리스트 footer(더보기 버튼) 생성
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryList.addFooterView(mInflater.inflate(R.layout.list_footer, null));
		mCategoryList.setAdapter(mListAdapter);
		
		//하단 버튼 생성
		mBack = (Button) findViewById(R.id.Back);
		mBack.setOnClickListener(this);
		mMessage = (TextView) findViewById(R.id.Message);
		
		//list footer를 설정한다
		mListMore = (Button) findViewById(R.id.List_Footer_More);
		mListMore.setOnClickListener(this); 
		
		//클릭 리스너 설정
		mCategoryList.setOnItemClickListener(this);
		
		mPage1 = 1;
		mPage2 = 1;
	}
	
	/**
	 * The session is read again so a login saved since onCreate replaces the demo id. The current
	 * mode then decides which endpoint is called and which counter is sent as "page".
	 */
	private void getCategoryList() {
		Log.d("kapps", "getCategoryList..#1");
		String id = Session.readSession(this, "LOGIN").getString("ID");
		if (id != null && id.length() > 0) mId = id; // a saved login replaces the demo id
		Log.d("", "id=" + mId);
		// Without an id, the message view takes the place of the list and no request is made.
		if (mId == null || mId.length() == 0) {
			mMessage.setVisibility(View.VISIBLE);
			mCategoryList.setVisibility(View.GONE);
			return;
		}
		
		mMessage.setVisibility(View.GONE);
		mCategoryList.setVisibility(View.VISIBLE);

		if (mMode.equals("Level0")) {
			mBack.setVisibility(View.GONE);

			Bundle bundle = new Bundle();			
			bundle.putString("mb_id", mId);
			bundle.putString("page",String.valueOf(mPage1));	
			new AsyncQMartRunner(this,R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {
				@Override
				public void onComplete(String response) {
					Log.d("kapps", "getCategoryList..#4=" + response);
					dataRender(response);
					// The counter grows after dataRender, so on the first response dataRender
					// still sees page 1 and scrolls to the top.
					mPage1++; //페이지 증가
				}							
				@Override
				public void onError(Exception error) {						
					Toast.makeText(Category.this,R.string.network_error,Toast.LENGTH_SHORT).show();				
				}
			},"http://shop.example/app/clistlevel.php?level=0",bundle);	
		}
		
		if (mMode.equals("Level1")) {
			Log.d("kapps","Level1 mCCode="+ mCCode);

			mBack.setVisibility(View.VISIBLE);
			// The Back button is shown and labelled only in Level1 mode. Level0 hides it.
			mBack.setText("1\ufffd\u0730\ufffd");

			Bundle bundle = new Bundle();
			// Level1 requests are keyed by the chosen category code, not by the member id.
			bundle.putString("page",String.valueOf(mPage2));	
			bundle.putString("c_code",mCCode);	
			new AsyncQMartRunner(this,R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {
				@Override
				public void onComplete(String response) {
					Log.d("kapps", "getCategoryList..#5" + response);
					dataRender(response);
					mPage2++; //페이지 증가
				}							
				@Override
				public void onError(Exception error) {						
					Toast.makeText(Category.this,R.string.network_error, Toast.LENGTH_SHORT).show();				
				}
			},"http://shop.example/app/clistlevel.php?level=1",bundle);		
		}
	}

	//공지팝업 카운트출력 (공지팝업이 있을 경우에만)
	private void getPopupCount() {
		Log.d("", "getPopoupCount..");
		Bundle bundle = new Bundle();

		new AsyncQMartRunner(this,R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {
			@Override
			public void onComplete(String response) {
				// A response that is not a number counts as zero, so no notice popup opens.
				try { mPopCount = Integer.parseInt(response); } catch (NumberFormatException e) { mPopCount = 0; }
				Log.d("", "mPopCount=" + Integer.toString(mPopCount));
				if (mPopCount > 0)
					showPopup();
			}							

			@Override
			public void onError(Exception error) {						
				Toast.makeText(Category.this, R.string.network_error, Toast.LENGTH_SHORT).show();				
			}
		},"http://shop.example/app/popupcount.php", bundle);
	}
	
	//공지팝업 출력
	private void showPopup() {
		Log.d("", "showPopup..");
		Intent intent = new Intent();
		intent.setClass(this,NoticePopup.class);
		startActivity(intent);
	}

	//출력 데이터 적용
	private void dataRender(String html) {	

		// A null or malformed response throws inside this try block and is swallowed. The shared
		// list then stays as it was.
		try {
			int size = 0;
			Gson gson = new Gson();
			TypeToken<List<ItemEx.Category>> token = new TypeToken<List<ItemEx.Category>>(){};
			List<ItemEx.Category> gsonItem = gson.fromJson(html, token.getType());
			size = gsonItem.size();	

			for (int i = 0; i < size; i++) {
				mArrayItem.add(gsonItem.get(i));
				// The name is decoded in place after the item is added, for example "a%20b" or
				// "a+b" becomes "a b". The one-argument decode uses the platform default charset.
				ItemEx.Category added = mArrayItem.get(mArrayItem.size() - 1);
				added.c_name = URLDecoder.decode(added.c_name);
			}

			// A page of 10 or more rows is treated as full, so More stays visible. A page of 7
			// rows hides it as the last page.
			if (size >= 10) {
				mListMore.setVisibility(View.VISIBLE); //더보기 버튼 출력
			} else {
				mListMore.setVisibility(View.GONE); //더보기 버튼 숨김
			}
		} catch(Exception e) {}

		// This checks the whole list so far, so an empty later page after earlier rows shows no
		// toast.
		if (mArrayItem.size() == 0) {
			Toast.makeText(this, R.string.no_category, Toast.LENGTH_SHORT).show();
		} else {
			mListAdapter.notifyDataSetChanged();
		}
		
		if (mMode.equals("Level0") ? mPage1 == 1 : mPage2 == 1)
			mCategoryList.setSelection(0); //포커싱을 첫 아이템으로 이동	
	}
	
	@Override
	public void onClick(View v) {
		Log.d("kapps", "onClick..");
		if (v == mListMore) {
			getCategoryList();
		} else if (v == mBack) {
			// Back resets only the Level0 counter and empties the shared list through the adapter.
			// The reload then starts again from page 1 instead of appending.
			mPage1 = 1;
			mListAdapter.clear();
			getCategoryList();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Log.d("kapps", "onItemClick..#1");
		mCCode = mArrayItem.get(position).c_code;
		Log.d("kapps", "CCode=" + mCCode);
		// Inside a MenuGroup host, the code is handed to the parent and the tab is switched
		// without finishing. Otherwise the code goes back in a "CATEGORY" bundle with
		// PRODUCT_ACTIVITY_CODE as the result code.
		if (getParent() instanceof MenuGroup) {
			((MenuGroup) getParent()).setCCode(mCCode);
			((MenuGroup) getParent()).setCurrentTab(TAB_SHOPPING_MALL_INDEX);
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("c_code", mCCode);
		intent.putExtra("CATEGORY", bundle);
		setResult(PRODUCT_ACTIVITY_CODE, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Log.d("kapps", "onBackPressed..");
		finish();
	}
}
