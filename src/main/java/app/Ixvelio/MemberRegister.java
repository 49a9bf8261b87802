/*
 * Shows the member registration web page full-screen in a WebView with JavaScript on. The back key
 * first steps back through the page history and leaves the activity only when there is none.
 */
package app.Ixvelio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.Config.Conn;
import app.WebController.QMartWebViewClient;

public class MemberRegister extends Activity implements Conn
{
	private WebView mRegisterPage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.member_register);

		initialize();
		openUrl("http://shop.example/app/register_form.php");
	}

	private void initialize()
	{
		mRegisterPage = (WebView)findViewById(R.id.Register_Page);
		mRegisterPage.setVerticalScrollBarEnabled(false);
		mRegisterPage.setHorizontalScrollBarEnabled(false);
		mRegisterPage.setWebViewClient(new QMartWebViewClient(this));
		mRegisterPage.getSettings().setJavaScriptEnabled(true);
	}

	private void openUrl(String url)
	{
		mRegisterPage.loadUrl(url);
	}

	@Override
	public void onBackPressed()
	{
		// Lets the back key step back through pages visited inside the form before the activity is
		// closed.
		if (mRegisterPage.canGoBack())
			mRegisterPage.goBack();
		else {
			super.onBackPressed();
		}
	}
}
