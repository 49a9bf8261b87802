/*
 * Shows the notice popup page from the server inside a WebView, using the app's QMartWebViewClient
 * with JavaScript on, under a window without a title bar. A close button finishes the activity,
 * and there is no other navigation.
 */
package app.Ixvelio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import app.Config.Conn;
import app.WebController.QMartWebViewClient;

public class NoticePopup extends Activity implements OnClickListener, Conn
{
	private WebView mNoticePage = null;
	private Button mClose = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Requested before setContentView, because Android rejects window features requested after
	    // content is added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.notice_popup);

		initialize();
		openUrl("http://shop.example/app/popup.php");
	}
	
	private void initialize()
	{
		Log.d("","initialize..");
		mNoticePage = (WebView)findViewById(R.id.Notice_Page);
		mClose = (Button)findViewById(R.id.Notice_Popup_Close);

		mNoticePage.setVerticalScrollBarEnabled(false);
		mNoticePage.setHorizontalScrollBarEnabled(false);
		// Setting a WebViewClient keeps links opened from the page inside this WebView.
		mNoticePage.setWebViewClient(new QMartWebViewClient(this));
		mNoticePage.getSettings().setJavaScriptEnabled(true);

		mClose.setOnClickListener(this);
	}

	private void openUrl(String url)
	{
		Log.d("","openUrl..");
		mNoticePage.loadUrl(url);
	}

	@Override
	public void onClick(View view)
	{
		if(view == mClose)
		{
			finish();
		}
	}
}
