/*
 * Runs the settings tab as a single activity whose login form, member menu, embedded web page and
 * app-info panels are swapped by visibility, with mMode recording which panel is active so
 * onBackPressed can decide between returning to the menu and finishing. onCreate reads the display
 * width that MenuGroup.getDeviceSpec stores in the CONFIG preferences and shows the menu. It then
 * pre-fills the form from the saved LOGIN session. A login posts the form fields through
 * AsyncQMartRunner, and an exact "OK" reply saves the session and brings the menu back. The order
 * list and notice buttons load server pages into the one shared WebView and put mMode into
 * "RegisterPage".
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.Config.Conn;
import app.WebController.AsyncQMartRunner;
import app.WebController.QMartWebViewClient;
import app.WebController.Session;
import app.WebController.WebManager;

import java.util.Locale;

public class MemberLogin extends Activity implements OnClickListener, Conn
{
	private static final String DEBUG_TAG = "kapps";

	private TextView mTitle = null;

	private EditText editId = null;
	private EditText editPw = null;
	private CheckBox mPwSave = null;
	/**
	 * Mirrors the save-password checkbox through its listener, but session() reads the checkbox
	 * again before saving, so the box's state at login time decides.
	 */
	private boolean mIsChecked = false;

	private Button btnLogin = null;
	private Button btnLogout = null;
	private Button btnOrder = null;
	private Button mNotice = null;
	private Button btnUser = null;
	private Button btnAppinfo = null;
	private Button btnClose = null;

	private ScrollView mLoginPage = null;
	private LinearLayout mMenuPage = null;
	private LinearLayout mRegisterPage = null;
	private LinearLayout mAppInfoPage = null;

	private WebView mRegister = null;
	private Button btnBack = null;

	private String mMode = null;
	/**
	 * Kept as a string because it is only appended to page query strings; "320" is used when
	 * CONFIG has no DISPLAY_WIDTH yet.
	 */
	private String m_display_width = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_login);

		SharedPreferences pref1 = getSharedPreferences("CONFIG", 0);
		m_display_width = pref1.getString("DISPLAY_WIDTH", "320");

		// Views must be bound before checkSession and restore touch them, and restore runs last so
		// its mMode and field values are the final ones.
		initialize();
		checkSession();
		restore();
	}
	
	private void initialize()
	{
		mTitle = (TextView)findViewById(R.id.Title);
		mTitle.setText(R.string.setting);

		editId = (EditText)findViewById(R.id.Login_Id);
		editPw = (EditText)findViewById(R.id.Login_Pw);
		mPwSave = (CheckBox)findViewById(R.id.Pw_Save);

		btnLogin = (Button)findViewById(R.id.Login);
		btnLogout = (Button)findViewById(R.id.Logout);
		btnOrder = (Button)findViewById(R.id.OrderList);
		mNotice = (Button)findViewById(R.id.Notice);
		btnUser = (Button)findViewById(R.id.Btn_User);
		btnAppinfo = (Button)findViewById(R.id.AppInfo);
		btnBack = (Button)findViewById(R.id.Back);
		btnBack.setVisibility(View.GONE);
		btnClose = (Button)findViewById(R.id.Btn_Close);

		mLoginPage = (ScrollView)findViewById(R.id.Login_Page);
		mMenuPage = (LinearLayout)findViewById(R.id.Logon_Page);
		mRegisterPage = (LinearLayout)findViewById(R.id.Register_Page);
		mAppInfoPage = (LinearLayout)findViewById(R.id.AppInfo_Page);

		mRegister = (WebView)findViewById(R.id.Register_View);
		mRegister.setVerticalScrollBarEnabled(false);
		mRegister.setHorizontalScrollBarEnabled(false);
		// The same WebView serves registration, order-list and notice pages, so these settings
		// apply to all of them.
		mRegister.setWebViewClient(new QMartWebViewClient(this));
		mRegister.getSettings().setJavaScriptEnabled(true);
		mRegister.getSettings().setUseWideViewPort(false);

		btnLogin.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		mNotice.setOnClickListener(this);
		btnUser.setOnClickListener(this);
		btnAppinfo.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		mPwSave.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsChecked = isChecked;
			}
		});
	}

	private void checkSession()
	{
		mMode = "MenuPage";
		mLoginPage.setVisibility(View.GONE);
		mMenuPage.setVisibility(View.VISIBLE);
		mAppInfoPage.setVisibility(View.GONE);
		mRegisterPage.setVisibility(View.GONE);
	}

	private void restore()
	{
		// The LOGIN bundle is what session() writes on a successful login; logout clears it.
		Bundle values = Session.readSession(this, "LOGIN");

		String id = values.getString("ID");
		String pw = values.getString("PW");

		// Only the id decides; a saved id with an empty password (saved while the checkbox was
		// off) fills the password field with "".
		if(id != null && !id.equals(""))
		{
		}
		else
		{
			// No saved login: fall back to the demo account
			id = "demo_user";
			pw = "YOUR_DEMO_PASSWORD";
			Toast.makeText(this, R.string.use_demo, Toast.LENGTH_SHORT).show();
		}

		mMode = "MenuPage";
		editId.setText(id);
		editPw.setText(pw);
		// Ticks the save box on every restore, so a later login stores the password unless the
		// user unticks it first.
		mPwSave.setChecked(true);
	}
	
	private void login()
	{
		Log.d("","login..");

		// The login panel is shown and mMode set before validation, so an empty-field return still
		// leaves the user on the form, where back returns to the menu.
		mMode = "LoginPage";
		mLoginPage.setVisibility(View.VISIBLE);
		mRegisterPage.setVisibility(View.GONE);

		String id = editId.getText().toString();
		String pw = editPw.getText().toString();

		if(id != null && id.length() != 0)
		{

		}
		else
		{
			Toast.makeText(this, R.string.id_error, Toast.LENGTH_SHORT).show();
			return;
		}

		// An empty password stops here with a toast, and no request is sent.
		if(pw != null && pw.length() != 0)
		{

		}
		else
		{
			Toast.makeText(this, R.string.pw_error, Toast.LENGTH_SHORT).show();
			return;
		}
	
		// Hide the keyboard once login button is clicked
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editId.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editPw.getWindowToken(), 0);

		Bundle params = new Bundle();
		params.putString("mb_id", id);
		params.putString("mb_password", pw);

		new AsyncQMartRunner(this, R.string.loging).request(new AsyncQMartRunner.OnRequestListener() {
			public void onComplete(String response)
			{
				try
				{
					// Only the exact reply "OK" counts as success. A null reply throws on equals
					// and is caught below, so it shows the network error instead of the login
					// error.
					if(response.equals("OK"))
					{
						// session() runs before nextProductPage so the credentials are stored
						// while the form still holds them.
						session();
						nextProductPage();
					}
					else
					{
						Toast.makeText(MemberLogin.this, R.string.login_error, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					Toast.makeText(MemberLogin.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}

			public void onError(Exception e)
			{
				Toast.makeText(MemberLogin.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}, "http://shop.example/app/login_check.php", params);

	}

	/**
	 * Writes the LOGIN session on every successful login. The id is always kept so
	 * MenuGroup.loginCheck and this screen's restore find it, and the password is kept only when
	 * the box is ticked.
	 */
	private void session()
	{
		mIsChecked = mPwSave.isChecked();
		if(mIsChecked)
		{
			Bundle values = new Bundle();
			values.putString("ID", editId.getText().toString());
			values.putString("PW", editPw.getText().toString());

			Session.saveSession(this, "LOGIN", values);
		}
		else
		{
			// the id stays saved for the screens that read the login; the password is not kept
			Bundle values = new Bundle();
			values.putString("ID", editId.getText().toString());
			values.putString("PW", "");
			Session.saveSession(this, "LOGIN", values);
		}

		Log.d(DEBUG_TAG,"login ok="+editId.getText());
	}
	
	/**
	 * Returns to the member menu after a successful login or after opening the order list.
	 */
	private void nextProductPage()
	{
		mMode = "MenuPage";
		mLoginPage.setVisibility(View.GONE);
		mMenuPage.setVisibility(View.VISIBLE);
		mAppInfoPage.setVisibility(View.GONE);
		mRegisterPage.setVisibility(View.GONE);
	}

	private void showLogin()
	{
		Log.d("","showLogin..");
		btnBack.setVisibility(View.VISIBLE);
		mLoginPage.setVisibility(View.VISIBLE);
		mMenuPage.setVisibility(View.GONE);
		mAppInfoPage.setVisibility(View.GONE);
		mRegisterPage.setVisibility(View.GONE);

        // Clears the separate SESSION store; the LOGIN store that restore reads is left alone.
        Session.clearSavedSession(this, "SESSION");
		restore();
		// Set after restore, because restore leaves mMode at "MenuPage" and back would otherwise
		// finish the activity instead of returning to the menu.
		mMode = "LoginPage";
	}

	private void join()
	{
		mMode = "JoinPage";
		mTitle.setText(R.string.member_join);

		mLoginPage.setVisibility(View.GONE);
		mMenuPage.setVisibility(View.GONE);
		mAppInfoPage.setVisibility(View.GONE);
		mRegisterPage.setVisibility(View.VISIBLE);
		mRegisterPage.requestFocus();

		// The width is passed as a query parameter; with an unset CONFIG this gives
		// displaywidth=320.
		String url = "http://shop.example/app/register_form.php"+"?displaywidth="+m_display_width;
		openUrl(url);
	}

	/**
	 * Opens the OrderList activity with the typed id, then restores the menu panel here so this
	 * screen shows the menu after that activity returns.
	 */
	private void orderList()
	{
		mLoginPage.setVisibility(View.GONE);
		mMenuPage.setVisibility(View.GONE);
		mAppInfoPage.setVisibility(View.GONE);
		mRegisterPage.setVisibility(View.GONE);

		Intent intent = new Intent();
		intent.setClass(this, OrderList.class);
		intent.putExtra("mb_id", editId.getText().toString());
		startActivity(intent);

		nextProductPage();
	}

	private void showAppInfo()
	{
		Log.d(DEBUG_TAG,"showAppInfo..");

		Intent intent = new Intent();
		intent.setClass(this, App_Info.class);
		startActivity(intent);
	}

	/**
	 * Returns only the language code, for example "en" for an English locale, to build the lang
	 * parameter of the order-list page.
	 */
	private String getLocale()
	{
		Locale systemLocale = getResources().getConfiguration().locale;
		String strCountry = systemLocale.getDisplayCountry();
		String strCountryCode = systemLocale.getCountry();
		String strLanguage = systemLocale.getLanguage();

		Log.d(DEBUG_TAG,"locale="+strLanguage);

		return strLanguage;
	}

	private void orderList2()
	{
        String id = editId.getText().toString();
		String pw = editPw.getText().toString();

		// The id field is filled by restore, so this check fails only after logout has emptied it.
		if(id == null || id.length() == 0)
		{
			Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show();
			return;
		}

		// "RegisterPage" makes back return to the menu instead of finishing, and the back button
		// is shown for the same reason.
		mMode = "RegisterPage";
		mTitle.setText(R.string.bill);

		btnBack.setVisibility(View.VISIBLE);
		mLoginPage.setVisibility(View.GONE);
		mMenuPage.setVisibility(View.GONE);
		mAppInfoPage.setVisibility(View.GONE);
		mRegisterPage.setVisibility(View.VISIBLE);

		// Only the id is URL-encoded; the width and language values are appended as they are.
		String url = "http://shop.example/app/web_orderlist.php"+"?displaywidth="+m_display_width+"&mb_id="+WebManager.encodeUrl(editId.getText().toString())+"&lang="+getLocale();
		Log.d(DEBUG_TAG,"url="+url);
		openUrl(url);
	}

	private void noticeList2()
	{
		mMode = "RegisterPage";
		mTitle.setText("\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd \ufffd\ufffd");

		btnBack.setVisibility(View.VISIBLE);
		mLoginPage.setVisibility(View.GONE);
		mMenuPage.setVisibility(View.GONE);
		mAppInfoPage.setVisibility(View.GONE);
		mRegisterPage.setVisibility(View.VISIBLE);

		String url = "http://shop.example/app/web_noticelist.php"+"?displaywidth="+m_display_width;
		openUrl(url);
	}

	private void openUrl(String url)
	{
		mRegister.loadUrl(url);
	}

	/**
	 * Restores the menu title and hides the back button, which is shown only while another panel
	 * is open.
	 */
	private void showMenu()
	{
		Log.d("","showMenu..");
		mMode = "MenuPage";
		mTitle.setText(R.string.setting);
		btnBack.setVisibility(View.GONE);
		mLoginPage.setVisibility(View.GONE);
		mRegisterPage.setVisibility(View.GONE);
		mAppInfoPage.setVisibility(View.GONE);
		mMenuPage.setVisibility(View.VISIBLE);

		checkSession();
	}
	
	/**
	 * Empties the form and removes the saved LOGIN data but keeps the current panel. The next
	 * restore finds no id and falls back to the demo account.
	 */
	public void logout()
	{
		editId.setText("");
		editPw.setText("");
		Session.clearSavedSession(this, "LOGIN");
	}

	@Override
	public void onClick(View v) {
		Log.d("","mMode="+mMode);

		if(v == btnLogin)
		{
			login();
		}
		else 
		if(v == btnClose)
		{
			finish();
		}
		else
		if(v == btnLogout)
		{
			logout();
		}
		else 
		if(v == btnAppinfo)
		{
			showAppInfo();
		}
		else 
		if(v == btnOrder)
		{
			orderList2();
		}
		else 
		if(v == mNotice)
		{
			noticeList2();
		}
		else
		if(v == btnUser)
		{
			showLogin();
		}
		else
		if(v == btnBack)
		{
			showMenu();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Any other mode, "MenuPage" or "JoinPage", finishes the activity.
		if(mMode.equals("LoginPage") || mMode.equals("AppInfoPage") || mMode.equals("RegisterPage"))
		{
			showMenu();
		}
		else
		{
			finish();
		}
	}
}
