/*
 * Main menu screen with buttons leading to the product grid, the order history and member login.
 * onCreate reads the stored display width, wires the buttons, and then makes sure a login session
 * exists. When no ID is stored, it saves demo credentials and shows a toast. Each button opens its
 * screen on top of this one, and the back key asks for confirmation before ending the whole
 * process.
 */
package app.Ixvelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.Config.Conn;
import app.WebController.Session;

public class MainMenu extends Activity implements View.OnClickListener, Conn {
	private static final String DEBUG_TAG = "kapps";
	private TextView mTitle = null;
	private Button btnMenu = null;
	private Button btnOrder = null;
	private Button btnUser = null;
	private Button btnBack = null;
	
	private String m_display_width = null;
    
    private String mId = null;
	private String mPw = null;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // main menu
        setContentView(R.layout.main_menu);
        
        SharedPreferences p = getSharedPreferences("CONFIG", MODE_PRIVATE); 
        // "320" is used whenever GridMenu.getDisplayWidth has not stored a width yet.
        m_display_width = p.getString("DISPLAY_WIDTH", "320");  
        
        initialize();
        
        loginCheck();
    }
	
	private void initialize() {
		mTitle = (TextView)findViewById(R.id.Title);
		mTitle.setText(R.string.main_menu);
		
		btnMenu = (Button) findViewById(R.id.Btn_Menupan);
		btnOrder = (Button) findViewById(R.id.Btn_Orderlist);
		btnUser = (Button) findViewById(R.id.Btn_User);
		btnBack = (Button) findViewById(R.id.Back);
		// A GONE view takes no taps, so the btnBack branch of onClick only runs if the view is
		// made visible again.
		btnBack.setVisibility(View.GONE);	// no back button on the main menu
		btnMenu.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		btnUser.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * Same fallback as GridMenu's loginCheck: a missing or empty ID is replaced by the demo
	 * account and saved back to the LOGIN session.
	 */
	private void loginCheck()
	{
		Log.d(DEBUG_TAG, "loginCheck..");
		Bundle session = Session.readSession(this, "LOGIN");	/* read the stored login session */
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

	@Override
	public void onClick(View v) {
		// None of the branches finishes this activity, so backing out of the opened screen returns
		// here.
		if( v == btnMenu ) {	// menu
			Intent intent = new Intent();
			intent.setClass(this, GridMenu.class);
			startActivity(intent);
		} else if(v == btnOrder) {	// order history
			Intent intent = new Intent();
			intent.setClass(this, OrderList.class);
			startActivity(intent);
		} else if(v == btnUser) {	// member settings
			Intent intent = new Intent();
			intent.setClass(this, MemberLogin.class);
			startActivity(intent);
		} else if(v == btnBack) {
			finish();
		}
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
  				// System.exit ends the whole process, not only this activity.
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
