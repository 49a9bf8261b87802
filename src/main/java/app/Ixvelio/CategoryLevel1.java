/*
 * Shows the sub-categories of the c_code given in the starting intent, paged ten at a time with a
 * More footer. onCreate wires the views, reads the code and loads page 1. Each successful response
 * is parsed, name-decoded and appended to mArrayItem, and then mPage moves forward. A row click
 * hands the chosen code to the MenuGroup parent and switches to the shopping mall tab, and Back
 * asks that parent to exit, so the activity must run inside a MenuGroup.
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.Config.Conn;
import app.Item.ItemEx;
import app.ListController.CategoryListAdapter;
import app.WebController.AsyncQMartRunner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class CategoryLevel1 extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Conn {
	
	private String mCCode = null;
	private ListView mCategoryList = null;
	private CategoryListAdapter mListAdapter = null;
	private ArrayList<ItemEx.Category> mArrayItem = new ArrayList<ItemEx.Category>();
	private LayoutInflater mInflater = null; //리스트뷰 footer layout으로 getLayoutInflater();에서도 얻을 수 있다
	
	private Button mListMore = null;
	/**
	 * This is the next page to request. It grows only after a successful response, so More retries
	 * a page whose request failed.
	 */
	private int mPage = 1;
	private int mPopCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("CategoryLevel1", "onCreate..");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.category);
		
		initialize();
		// A missing "c_code" extra leaves mCCode null, and the request is then sent with that null
		// code.
		getCCode();
		getCategoryList(mPage);
	}
	
	private void initialize() {
		Log.d("CategoryLevel1", "initialize..");
		//카테고리 리스트 생성
		mCategoryList = (ListView) findViewById(R.id.Category_List);
		mListAdapter = new CategoryListAdapter(this, R.layout.category_row, mArrayItem);
		
		//리스트 footer(더보기 버튼) 생성
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryList.addFooterView(mInflater.inflate(R.layout.list_footer, null));
		mCategoryList.setAdapter(mListAdapter);
		
		//list footer를 설정한다
		mListMore = (Button) findViewById(R.id.List_Footer_More);
		mListMore.setOnClickListener(this); 
		
		//클릭 리스너 설정
		mCategoryList.setOnItemClickListener(this);
		
		mPage = 1;
	}
	
	private boolean getCCode() {
		mCCode = getIntent().getStringExtra("c_code");
		Log.d("CategoryLevel1", "getCCode.." + mCCode);
		if (mCCode != null)
			return true;
		else
			return false;
	}
	
	/**
	 * The request carries mPage and mCCode. On success the rows are rendered first and mPage is
	 * incremented afterwards.
	 */
	private void getCategoryList(int page) {
		Log.d("CategoryLevel1", "getCategoryList..CCODE=" + mCCode);
		Bundle bundle = new Bundle();
		bundle.putString("page",String.valueOf(mPage));	
		bundle.putString("c_code", mCCode);	
		new AsyncQMartRunner(this, R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {
			@Override
			public void onComplete(String response) {
				Log.d("CategoryLevel1", "response=" + response);
				dataRender(response);
				mPage++; //페이지 증가
			}							
			@Override
			public void onError(Exception error) {						
				Toast.makeText(CategoryLevel1.this,R.string.network_error, Toast.LENGTH_SHORT).show();				
			}
		},"http://shop.example/app/clistlevel.php?level=1",bundle);	
	}

	//출력 데이터 적용
	private void dataRender(String html) {	

		try {
			int size = 0;
			Gson gson = new Gson();
			TypeToken<List<ItemEx.Category>> token = new TypeToken<List<ItemEx.Category>>(){};
			List<ItemEx.Category> gsonItem = gson.fromJson(html, token.getType());
			size = gsonItem.size();	

			for (int i = 0; i < size; i++) {
				// Names are decoded before the add, for example "a%20b" becomes "a b". A null or
				// malformed response throws and is swallowed by the catch below.
				gsonItem.get(i).c_name = URLDecoder.decode(gsonItem.get(i).c_name);
				mArrayItem.add(gsonItem.get(i));
			}

			// As in Category, 10 or more rows keep More visible and fewer rows mark the last page.
			if (size >= 10) {
				mListMore.setVisibility(View.VISIBLE); //더보기 버튼 출력
			} else {
				mListMore.setVisibility(View.GONE); //더보기 버튼 숨김
			}
		} catch(Exception e) {}

		if (mArrayItem.size() == 0) {
			Toast.makeText(this, R.string.no_category, Toast.LENGTH_SHORT).show();
		} else {
			mListAdapter.notifyDataSetChanged();
		}
		
		// mPage is still 1 while the first response is rendered, so only the first page scrolls
		// back to the top.
		if (mPage == 1)
			mCategoryList.setSelection(0); //포커싱을 첫 아이템으로 이동	
	}
	
	@Override
	public void onClick(View v) {
		if (v == mListMore) {
			getCategoryList(mPage);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		if (adapter == mCategoryList) {
			// The cast needs a MenuGroup parent. Any other host fails here.
			MenuGroup mg = (MenuGroup) getParent();
			mg.setCCode(mArrayItem.get(position).c_code);
			mg.setCurrentTab(TAB_SHOPPING_MALL_INDEX);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the whole tab group through the parent instead of only this activity.
		MenuGroup mg = (MenuGroup) getParent();	
		mg.exit();
	}
}
