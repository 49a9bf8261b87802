/*
 * Shows a web page under a title bar, with JavaScript enabled and page handling given to
 * QMartWebViewClient. The title and address come from the starting intent: a full URL is used as
 * given, and otherwise a path is appended to the shop host. The back button closes the screen.
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Config.Conn;
import app.WebController.QMartWebViewClient;

public class ShowWebview extends Activity implements View.OnClickListener, Conn{

    private LinearLayout    mHeader         = null;
    private TextView        mTitle          = null;
    private Button          mBtnWrite       = null;
    private Button          mBtnBack        = null;
    private Button          mBtnAllimjang   = null;
    private WebView         mWebView        = null;
    private String          mUrl            = null;
    private String          strTitle        = null;
    private String          mCttType        = null;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_webview);
        // initialize runs first so mHeader and mWebView exist before the intent is read and the
        // page is opened.
        initialize();
        
        Intent intent = getIntent();
        strTitle        = intent.getStringExtra("TITLE");
        mTitle          = (TextView)findViewById(R.id.Title);
        mTitle.setText(strTitle);
        String pFullUrl = intent.getStringExtra("FULLURL");
        String pUrl     = intent.getStringExtra("URL");
        
        if(pFullUrl!=null && pFullUrl.length()>0) mUrl = pFullUrl;
        else mUrl = "http://shop.example" + pUrl;
        
        Log.d("kapps", "url=" + mUrl);
        
        // One fixed title value hides the header bar. TITLE must be present, since equals is
        // called on it.
        if(strTitle.equals("\ufffd\u0339\ufffd\ufffd\ufffd \ufffd\ufffd\u0238")) mHeader.setVisibility(View.GONE);

        openUrl(mUrl);
    }

    /**
     * [Function] initialize
     * [Description] Initialize  
     */
    private void initialize(){
        mHeader         = (LinearLayout)findViewById(R.id.Header);
        mBtnBack        = (Button)findViewById(R.id.Back);
        mBtnBack.setOnClickListener(this);
        mWebView    = (WebView)findViewById(R.id.WebView);
        
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new QMartWebViewClient(this));
        mWebView.getSettings().setJavaScriptEnabled(true);

    }
    
    /**
     * [Function] openUrl
     * [Description] Open url
     * @param url - webview url
     */
    private void openUrl(String url){
        mWebView.loadUrl(url);
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        if(v==mBtnWrite) Log.d("kapps", "mBtnWrite Clicked..");
        // Only the back button acts, by finishing this activity.
        if(v==mBtnBack) finish();
    }

}
