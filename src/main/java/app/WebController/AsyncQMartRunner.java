/*
 * Runs one request to the shop server on a background thread while a progress dialog is shown, and
 * returns the response text or the failure to the caller on the UI thread. Construction already
 * shows the dialog. request starts a thread that picks a URL builder by matching httpPath exactly,
 * leaves the finished URL in mUrl, fetches it through WebManager.openUrl and keeps the body in
 * mResponse. The outcome is posted through the Activity's runOnUiThread to OnRequestListener, and
 * the dialog is dismissed afterwards whether the call succeeded or threw.
 */
package app.WebController;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import app.Config.Conn;
import app.View.BackProgressDialog;

public class AsyncQMartRunner implements Conn{
	
	private final static String DEBUG_TAG = "KAPPS";
	/**
	 * Shown from either constructor and dismissed at the end of the worker thread, so one instance
	 * pairs one request with one visible spinner.
	 */
	private BackProgressDialog mSpinnerDlg = null;
	/**
	 * Holds the body from openUrl until the Runnable posted afterwards passes it to onComplete.
	 */
	private String mResponse = null;
	/**
	 * Set by whichever builder the private request dispatches to; it is the only link between
	 * building the URL and fetching it.
	 */
	private String mUrl = null;
	private final Context hContext;
	
	public AsyncQMartRunner(Context context, int spinnerId){
		hContext = context;
		mSpinnerDlg = new BackProgressDialog(hContext);
		mSpinnerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// spinnerId is a string resource id resolved through the context, so the message follows
		// the app's current resources.
		mSpinnerDlg.setMessage(hContext.getString(spinnerId));
		mSpinnerDlg.show(); 
	}
	
	public AsyncQMartRunner(Context context, String msg){
		hContext = context;
		mSpinnerDlg = new BackProgressDialog(hContext);
		mSpinnerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinnerDlg.setMessage(msg);
		mSpinnerDlg.show(); 
	}

	/**
	 * hContext must be an Activity, because both outcomes are delivered through a cast to Activity
	 * and runOnUiThread. listener may be null; results are then dropped, but the dialog is still
	 * dismissed.
	 */
	public void request(final OnRequestListener listener
					   ,final String httpPath, final Bundle paramsPack){
		new Thread() { 
            @Override 
            public void run() { 
                // One try covers both URL building and the fetch, so an exception from either
                // reaches onError, and onComplete is not called.
                try {
                	//URL
                	request(httpPath, paramsPack);
                	//Connect
                   	mResponse = WebManager.openUrl(mUrl);
                   	 ((Activity) hContext).runOnUiThread(new Runnable() {
	                     @Override
	                     public void run() {
	                    	 if(listener != null){
	                    		 listener.onComplete(mResponse);
	                     	}
	                     }
	                 });
                 } catch (final Exception e) {
                	 ((Activity) hContext).runOnUiThread(new Runnable() {
	                     @Override
	                     public void run() {
	                    	 if(listener != null){
	                    		 listener.onError(e);
	                     	} 
	                     }
	                 });
                 }
                 // Runs after either branch, so the dialog closes on success and on failure alike.
                 if(mSpinnerDlg != null){
                	 mSpinnerDlg.dismiss();
                 }
             }
         }.start();
	}
	
	/**
	 * Chooses the builder by exact string equality with the full path, query text included for the
	 * two category levels, which differ only in their level value. When no path matches, mUrl
	 * keeps its earlier value, null on a new instance, and openUrl receives that.
	 */
	private void request(String httpPath, Bundle params){
		//카테고리 최상위 요청
		if("http://shop.example/app/clistlevel.php?level=0".equals(httpPath)){
			Log.d("kapps", httpPath);
			category0List(params);
		}
		//카테코리 하위 요청
		else if("http://shop.example/app/clistlevel.php?level=1".equals(httpPath)){
			Log.d("kapps", httpPath);
			category1List(params);
		}
		else if("http://shop.example/app/orderlist.php".equals(httpPath)){
			orderList(params);
		}
		else if("http://shop.example/app/gsearch.php".equals(httpPath)){
			product(params);
		}
		else if("http://shop.example/app/touch_menu.php".equals(httpPath)){
			ixveLio(params);
		}
		else if("http://shop.example/app/gdetail.php".equals(httpPath)){
			productInfo(params);
		}
		//로그인 요청
		else if("http://shop.example/app/login_check.php".equals(httpPath)){
			login(params);
		}	
		//공지사항 가져오기
		else if("http://shop.example/app/popup.php".equals(httpPath)){
			notice();
		}	
		//팝업카운트정보 가져오기
		else if("http://shop.example/app/popupcount.php".equals(httpPath)){
			popupCount();
		}	
		//거래처정보 가져오기
		else if("http://shop.example/app/gettranc.php".equals(httpPath)){
			getTranc();
		}		
		//회원정보 가져오기
		else if("http://shop.example/app/mbdetail.php".equals(httpPath)){
			getMemeberInfo(params);
		}		
		//주문삭제 요청
		else if("http://shop.example/app/deleteorder.php".equals(httpPath)){
			deleteOrder(params);
		}		
		//주문번호생성 요청
		else if("http://shop.example/app/startorder.php".equals(httpPath)){
			startOrder(params);
		}		
		//배송지입력및종료 요청
		else if("http://shop.example/app/endorder.php".equals(httpPath)){
			endOrder(params);
		}
		else if("http://shop.example/app/register_phone.php".equals(httpPath)){
			registerPhone(params);
		}
	}
	
	private void registerPhone(Bundle params){
		String id = WebManager.encodeUrl(params.getString("mb_id"));
		String phone_type = WebManager.encodeUrl(params.getString("phone_type"));
		String device_id = WebManager.encodeUrl(params.getString("device_id"));
		String c2dm_reg_id = WebManager.encodeUrl(params.getString("c2dm_reg_id"));
		
		mUrl = "http://shop.example/app/register_phone.php" + "?mb_id=" + id + "&phone_type=" + phone_type;
		mUrl += "&" + "device_id" + "=" + device_id + "&" + "c2dm_reg_id" + "=" + c2dm_reg_id;
		Log.d("kapps", "mUrl=" + mUrl);
	}

	private void category0List(Bundle params){
		String id = WebManager.encodeUrl(params.getString("mb_id"));
		String page = WebManager.encodeUrl(params.getString("page"));
		// With mb_id kim and page 2, and if encodeUrl leaves such plain values unchanged, the
		// query reads level=0&mb_id=kim&page=2.
		mUrl = "http://shop.example/app/clistlevel.php" + "?level=0" + "&" + "mb_id" + "=" + id 
				+ "&" + "page" + "=" + page;
		Log.d("kapps", "mUrl=" + mUrl);
	}
	
	private void category1List(Bundle params){
		String id = WebManager.encodeUrl(params.getString("mb_id"));
		String page = WebManager.encodeUrl(params.getString("page"));
		// c_code is optional. When the bundle lacks it the value stays null, and the concatenation
		// below writes the text null into the query as c_code=null.
		String c_code = (params.getString("c_code") == null)? null : WebManager.encodeUrl(params.getString("c_code"));
		mUrl = "http://shop.example/app/clistlevel.php" + "?level=1" + "&" + "mb_id" + "=" + id
								  + "&" + "page" + "=" + page
								  + "&" + "c_code" + "=" + c_code;
		Log.d("kapps", "mUrl=" + mUrl);
	}
	
	/**
	 * Takes no parameters; the Bundle given to request is ignored for this path, as it is for
	 * notice and getTranc.
	 */
	private void popupCount(){
		mUrl = "http://shop.example/app/popupcount.php";
	}
	
	private void orderList(Bundle params){
		String id = WebManager.encodeUrl(params.getString("mb_id"));
		String page = WebManager.encodeUrl(params.getString("page"));
		mUrl = "http://shop.example/app/orderlist.php" + "?" + "mb_id" + "=" + id + "&" + "page" + "=" + page;
		Log.d("kapps", mUrl);
	}
	
	private void product(Bundle params){
		String g_name = WebManager.encodeUrl(params.getString("g_name"));	
		String page = WebManager.encodeUrl(params.getString("page"));
		String c_code = (params.getString("c_code") == null)? null : WebManager.encodeUrl(params.getString("c_code"));
		String id = WebManager.encodeUrl(params.getString("mb_id"));
		
		// A category code takes priority. With c_code the search is by category and g_name is left
		// out; without it the search is by g_name.
		if(c_code != null)
			mUrl = "http://shop.example/app/gsearch.php" + "?" + "mb_id" + "=" + id + "&" + "c_code" + "=" + c_code + "&" + "page" + "=" + page;
		else
			mUrl = "http://shop.example/app/gsearch.php" + "?" + "mb_id" + "=" 
							   + id + "&" + "g_name" + "=" 
							   + g_name + "&" + "page" + "=" + page;
				
		Log.d("kapps", "product list=" + mUrl);
	}
	
	private void ixveLio(Bundle params){
		String g_name = WebManager.encodeUrl(params.getString("g_name"));
		String page = WebManager.encodeUrl(params.getString("page"));
		String c_code = WebManager.encodeUrl(params.getString("c_code"));
		String id = WebManager.encodeUrl(params.getString("mb_id"));
		
		// All four values are always sent, in the order mb_id, c_code, g_name, page, whether or
		// not the bundle held them.
		mUrl = "http://shop.example/app/touch_menu.php" + "?" + "mb_id" + "=" + id + "&" + "c_code" + "=" + c_code + "&" + "g_name" + "=" + g_name + "&" + "page" + "=" + page;
		Log.d("kapps", "product list=" + mUrl);
	}
	
	private void productInfo(Bundle params){
		String g_code = WebManager.encodeUrl(params.getString("g_code"));	
		mUrl = "http://shop.example/app/gdetail.php" + "?" + "g_code" + "=" + g_code;
		Log.d("kapps", "product list=" + mUrl);
	}
	
	private void login(Bundle params){
		String mb_id   = WebManager.encodeUrl(params.getString("mb_id"));
		String mb_password = WebManager.encodeUrl(params.getString("mb_password"));
		mUrl = "http://shop.example/app/login_check.php" + "?" + "mb_id" + "=" + mb_id + "&" + "mb_password" + "=" + mb_password;
		// the password is left out of the log
		Log.d("kapps", "product list=" + "http://shop.example/app/login_check.php" + "?" + "mb_id" + "=" + mb_id);
	}
	
	private void notice(){
		mUrl = "http://shop.example/app/popup.php";
	}
	
	private void getTranc(){
		mUrl = "http://shop.example/app/gettranc.php";
	}
	
	private void getMemeberInfo(Bundle params){
		String mb_id   = WebManager.encodeUrl(params.getString("mb_id"));
		mUrl = "http://shop.example/app/mbdetail.php" + "?" + "mb_id" + "=" + mb_id;
	}
	
	private void deleteOrder(Bundle params){
		String oid = WebManager.encodeUrl(params.getString("oid"));
		// Only the order id is sent; no member id goes with it.
		mUrl = "http://shop.example/app/deleteorder.php" + "?" + "oid" + "=" + oid;
	}
	
	private void startOrder(Bundle params){
		String mb_id = WebManager.encodeUrl(params.getString("mb_id"));
		mUrl = "http://shop.example/app/startorder.php" + "?" + "mb_id" + "=" + mb_id;
		Log.d("kapps", "startOrder=" + mUrl);
	}
	
	private void endOrder(Bundle params){
		String oid 		 = WebManager.encodeUrl(params.getString("oid"));
		String tot_tranc = WebManager.encodeUrl(params.getString("tot_tranc"));
		String s_name    = WebManager.encodeUrl(params.getString("s_name"));
		String s_tel     = WebManager.encodeUrl(params.getString("s_tel"));
		String s_hp      = WebManager.encodeUrl(params.getString("s_hp"));
		String s_addr1   = WebManager.encodeUrl(params.getString("s_addr1"));
		String s_addr2   = WebManager.encodeUrl(params.getString("s_addr2"));
		String s_memo    = WebManager.encodeUrl(params.getString("s_memo"));
		String pay_method = WebManager.encodeUrl(params.getString("pay_method"));
		
		// Nine bundle values, each read under the same key that names it in the query, are
		// appended in this fixed order; a key missing from the bundle reaches encodeUrl as null.
		mUrl = "http://shop.example/app/endorder.php" + "?" + "oid" + "=" + oid 
							 + "&" + "tot_tranc" + "=" + tot_tranc
							 + "&" + "s_name" + "=" + s_name
							 + "&" + "s_tel" + "=" + s_tel
							 + "&" + "s_hp" + "=" + s_hp
							 + "&" + "s_addr1" + "=" + s_addr1
							 + "&" + "s_addr2" + "=" + s_addr2
							 + "&" + "s_memo" + "=" + s_memo
							 + "&" + "pay_method" + "=" + pay_method;
		Log.d("kapps", "endOrder=" + mUrl);
	}
	
	/**
	 * Both callbacks run on the UI thread, and one of the two fires per request.
	 */
	public interface OnRequestListener{
		public void onComplete(String response);
		public void onError(Exception e);
	}
}
