/*
 * Splash screen that fills the window with a loading drawable. After 2000 ms, a posted runnable
 * reads the LOGIN session, starts GridMenu and finishes this activity, so Back does not return to
 * it. onDestroy clears the handler's queue.
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import app.Config.Conn;
import app.WebController.Session;

public class Introduce extends Activity implements Conn  {
	private static final String DEBUG_TAG = "kapps";
	private String mId = null;
	private String mPw = null;
	private Handler mHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		initialize();

		nextPageDelay();
	}
	
	private void initialize()
	{
		// The layout is built in code: a single LinearLayout filling the window, with the drawable
		// as its background.
		LinearLayout main = new LinearLayout(this);
     	main.setBackgroundResource(R.drawable.smartmenu_loading);
		setContentView(main, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	// shows the splash screen for two seconds
	private void nextPageDelay()
	{
		mHandler = new Handler();
		 mHandler.postDelayed(new Runnable() {
	         @Override
	         public void run() {
	         	goMenuPage();
	         }
	     }, 2000);
	}
	
	private void loginCheck()
	{
		Log.d(DEBUG_TAG, "loginCheck..");
		Bundle session = Session.readSession(this, "LOGIN");	/* read the stored login session */
		mId = session.getString("ID");
		mPw = session.getString("PW");
		if(mId == null || mId.equals("")) {
			session.putString("ID", mId);
			session.putString("PW", mPw);
			Session.saveSession(this, "LOGIN", session);
		}
		
		Log.d(DEBUG_TAG, "mId="+mId);
	}
	
	private void goMenuPage() {
		loginCheck();
		Intent intent = new Intent();
		intent.setClass(this, GridMenu.class);
		startActivity(intent);
		// Finishing right after startActivity removes the splash from the back stack.
		finish();
	}
	
	// leaving the splash early drops the pending start of GridMenu
	@Override
	protected void onDestroy() {
		// The null token removes every pending callback and message, including the delayed
		// runnable posted in nextPageDelay.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
