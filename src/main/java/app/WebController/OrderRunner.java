/*
 * Adds every product in a list to an order one item at a time, each in its own background thread,
 * while one progress dialog stays up for the whole run. mCount indexes the current item. After a
 * response containing OK, mCount is incremented and request starts a fresh thread for the next
 * item, until mCount reaches mSize and onComplete receives "OK". A response without OK, or any
 * exception, stops the chain at that item with onError. Only then, or after the last item, is the
 * dialog dismissed.
 */
package app.WebController;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import app.Config.Conn;
import app.Config.Logger;
import app.Item.ItemEx;
import app.View.BackProgressDialog;

import java.util.ArrayList;

public class OrderRunner implements Conn{

	private BackProgressDialog mSpinnerDlg = null;
	private ArrayList<ItemEx.Product> mArrayItem = null;
	private String mUrl = null;
	private final Context hContext;
	private String mOid = null;
	/**
	 * Fixed at construction; items added to the list later do not extend the run.
	 */
	private int mSize = 0;
	private int mCount = 0;

	
	public OrderRunner(Context context, String oid, ArrayList<ItemEx.Product> arrayItem, int spinnerId){
		hContext = context;
		mOid = oid;
		mArrayItem = arrayItem;
		// An empty list gives mSize 0, so the first mArrayItem.get(0) throws inside the worker's
		// try and the run ends in onError.
		mSize = mArrayItem.size();
		mCount = 0;
		mSpinnerDlg = new BackProgressDialog(hContext);
		mSpinnerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinnerDlg.setMessage(hContext.getString(spinnerId));
		mSpinnerDlg.show(); 
	}
	
	public OrderRunner(Context context, String oid, ArrayList<ItemEx.Product> arrayItem, String msg){
		hContext = context;
		mOid = oid;
		mArrayItem = arrayItem;
		mSize = mArrayItem.size();
		mCount = 0;
		mSpinnerDlg = new BackProgressDialog(hContext);
		mSpinnerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinnerDlg.setMessage(msg);
		mSpinnerDlg.show(); 
	}
	
	public void request(final AsyncQMartRunner.OnRequestListener listener
					   ,final String httpPath, final Bundle paramsPack){
		new Thread() { 
            @Override 
            public void run() {
            	boolean loopFlag = true;
                try {
                	//URL
                	request(httpPath, paramsPack);
                	//Connect;
                   	String response = WebManager.openUrl(mUrl);
                   	StringBuffer sb = new StringBuffer();
       		    	sb.append(response);
       		    	// A substring search, so OK anywhere in the body counts as success; a null
       		    	// body appends as the text null and fails the check.
       		    	int index = sb.indexOf("OK");
       		    	if(index >= 0){
                   		loopFlag = true;
                   		mCount++;
                   		// For three items, mCount goes from 0 to 1 and from 1 to 2, each time
                   		// starting a new thread for the next item. On the third success it becomes
                   		// 3, equal to mSize, and onComplete is posted.
                   		if(mCount != mSize)
                   			request(listener, httpPath, paramsPack);
                   		else{
                   			loopFlag = false;
                   	      	((Activity) hContext).runOnUiThread(new Runnable() {
			                     @Override
			                     public void run() {
			                    	 if(listener != null){
			                    		 listener.onComplete("OK");
			                     	}
			                     }
	                      	});
                   		}
                   	}
       		    	else{
       		    		((Activity) hContext).runOnUiThread(new Runnable() {
		                     @Override
		                    public void run() {
		                    	 if(listener != null){
		                    		 listener.onError(new Exception());
		                     	} 
		                     }
                     });
       		    		loopFlag = false;
       		    	}
                 } catch (final Exception e) {
                	 ((Activity) hContext).runOnUiThread(new Runnable() {
	                     @Override
	                     public void run() {
	                    	 if(listener != null){
	                    		 listener.onError(e);
	                     	} 
	                     }
	                 });
                	 loopFlag = false;
                  }
                 // loopFlag stays true only when a thread was started for the next item; that
                 // thread then decides when the dialog closes.
                 if(loopFlag == false)
                 	 if(mSpinnerDlg != null)
                		 mSpinnerDlg.dismiss();
             }
         }.start();
	}
	
	private void request(String httpPath, Bundle params){
		// Reads the item at mCount, so each URL targets the item the chain has reached; params
		// supplies only mb_id.
		String gCode = WebManager.encodeUrl(mArrayItem.get(mCount).g_code);
		String cnt = WebManager.encodeUrl(mArrayItem.get(mCount).quantity);
		String id = WebManager.encodeUrl(params.getString("mb_id"));
		
		mUrl = "http://shop.example/app/addorder.php" + "?" + "mb_id" + "=" + id + "&" + "oid" + "=" + mOid
							 + "&" + "g_code" + "=" + gCode + "&" + "g_cnt" + "=" + cnt;
		Logger.d("kapps", "addOrder=" + mUrl);
	}
}
