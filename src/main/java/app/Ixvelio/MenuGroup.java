/*
 * Acts as the main container: an ActivityGroup whose TabHost embeds the home category, shopping
 * mall, cart and settings (MemberLogin) activities as tabs. On creation it first measures the
 * screen and writes its width and height to the CONFIG preferences, so the embedded activities
 * that read them find current values. It then builds the tabs, takes the member id from the saved
 * sessions and prepares the cart database. Embedded screens can use its getters and setters to
 * share the member id, a category code and the current tab, and exit() closes the whole process
 * after a confirmation.
 */
package app.Ixvelio;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TabHost;

import app.Config.Conn;
import app.Database.CartData;
import app.WebController.Session;

public class MenuGroup extends ActivityGroup implements Conn
{
	private TabHost mMallTabHost = null;
	private String mCCode = null;
	private String mMbId = null;

	private SharedPreferences mPrefs;
	private int displayWidth, displayHeight;
	private int displayOrientation;
	private int displayPixelFormat;
	private float displayRefreshRate;
	private double deviceDpi;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_group);

		// Runs before initialize because building the tabs creates the first tab's activity, and
		// the CONFIG values must already be written by then.
		getDeviceSpec();
		initialize();
		loginCheck();

		// The CartData calls always run in this order each time the group is created.
		CartData.createDatabase();
		CartData.purgeTable();
		CartData.openDatabase();
	}

	private void loginCheck()
	{
		// Uses the LOGIN session first. MemberLogin.session() always stores an ID there after a
		// successful login, even with the password box unticked.
		Bundle values = Session.readSession(this, "LOGIN");

		String id = values.getString("ID");
		String pw = values.getString("PW");

		Log.d("", "loginCheck="+id);

		// Only a missing ID falls back to the SESSION store; an empty string is kept as the member
		// id.
		if(id == null)
		{
			id = Session.readSession(this, "SESSION").getString("ID");
		}

		mMbId = id;
		return;
    }

	public int getDisplayWidth()
	{
		return displayWidth;
	}

	public void getDeviceSpec()
	{
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		displayOrientation = display.getOrientation();
		displayPixelFormat = display.getPixelFormat();
		displayRefreshRate = display.getRefreshRate();

		Log.d("Ucar","displayWidth="+displayWidth);
		Log.d("Ucar","displayHeight="+displayHeight);
		Log.d("Ucar","displayForma="+Float.toString(displayPixelFormat));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// metrics.density is a scale factor (for example 1.5), not a dots-per-inch count.
		deviceDpi = metrics.density;
		Log.d("Ucar","Dpi="+deviceDpi);

		// Write data to shared preference
		SharedPreferences pref1 = getSharedPreferences("CONFIG", 0);
		SharedPreferences.Editor editor = pref1.edit();
		// Stored as decimal strings, for example 480 becomes "480", which MemberLogin appends to
		// page URLs as it is.
		editor.putString("DISPLAY_WIDTH", Integer.toString(displayWidth));
		editor.putString("DISPLAY_HEIGHT", Integer.toString(displayHeight));
		// commit() writes synchronously, so the values are on disk before any tab activity reads
		// them.
		editor.commit();
	}

	private void initialize()
	{
		mMallTabHost = (TabHost)findViewById(R.id.Mall_Tab_Host);
		// setup must receive the group's LocalActivityManager before tabs whose content is an
		// Intent can be added.
		mMallTabHost.setup(getLocalActivityManager());

		// FLAG_ACTIVITY_CLEAR_TOP makes the home tab's intent clear activities above an existing
		// Category instance when the intent is started again.
		Intent HomeIntent = new Intent().setClass(this, Category.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mMallTabHost.addTab(mMallTabHost.newTabSpec("TAB_HOME").setIndicator("HOME", getResources().getDrawable(R.drawable.tabbar_home)).setContent(HomeIntent));
		mMallTabHost.addTab(mMallTabHost.newTabSpec("TAB_SHOPPING_MALL").setIndicator("\ufffd\u07b4\ufffd\ufffd\ufffd", getResources().getDrawable(R.drawable.tabbar_search)).setContent(new Intent(this, ShoppingMall.class)));
		mMallTabHost.addTab(mMallTabHost.newTabSpec("TAB_CART").setIndicator(getString(R.string.cart), getResources().getDrawable(R.drawable.tabbar_cart)).setContent(new Intent(this, Cart.class)));
		mMallTabHost.addTab(mMallTabHost.newTabSpec("TAB_SETTING").setIndicator(getString(R.string.setting), getResources().getDrawable(R.drawable.tabbar_config)).setContent(new Intent(this, MemberLogin.class)));
		// TAB_CATEGORY_INDEX comes from the Conn interface and selects the tab shown at start.
		mMallTabHost.setCurrentTab(TAB_CATEGORY_INDEX);
	}
	
	private void restore()
	{
		Bundle values = Session.readSession(this, "SESSION");
		mMbId = values.getString("SESSION");
	}
	
	public void setCurrentTab(int index)
	{
		mMallTabHost.setCurrentTab(index);
	}
	
	public void setCCode(String cCode)
	{
		this.mCCode = cCode;
	}

	public void setMemberId(String mId)
	{
		this.mMbId = mId;
	}
	
	public String getMemberId()
	{
		return mMbId;
	}

	public String getCCode()
	{
		return mCCode;
	}

	public void exit()
	{
		AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
		messageDialog.setTitle(R.string.app_exit_title);
		messageDialog.setMessage(R.string.app_exit_message);
		messageDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Ends the whole process, including every embedded tab activity, rather than
				// finishing only this activity.
				System.exit(0);
			}
		});
		messageDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		messageDialog.show();
	}
}
