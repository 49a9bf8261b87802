/*
 * Shows a loading dialog while WebView pages load, and passes tel, mailto, sms and geo links to
 * other apps through intents instead of loading them.
 */
package app.WebController;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.Ixvelio.R;

public class QMartWebViewClient extends WebViewClient {
		 
		private ProgressDialog mSpinnerDlg = null;
		private final Context hContext;
		
		public QMartWebViewClient(Context context){
			Log.d("", "QMartWebViewClient..");
			hContext = context;
			// Created once and reused: onPageStarted shows it and onPageFinished dismisses it for
			// every page load.
			mSpinnerDlg = new ProgressDialog(hContext);
			mSpinnerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinnerDlg.setMessage(hContext.getString(R.string.loading));
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			Log.d("", "QMartWebViewClient onPageStarted..");
			mSpinnerDlg.show();
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
			mSpinnerDlg.dismiss();
			super.onPageFinished(view, url);
		}

		/** Handling call, email, sms and maps **/
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			// Returning true tells the WebView the URL was handled here and must not be loaded;
			// any other scheme returns false and loads normally.
			boolean isIntent = false;
			
			if (url.startsWith("tel:")) {

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				hContext.startActivity(intent);
				isIntent = true;

			} else if (url.startsWith("mailto:")) {

				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				hContext.startActivity(intent);
				isIntent = true;

			} else if (url.startsWith("sms:")) {

				// sms uses ACTION_SENDTO like mailto; the scheme in the parsed Uri decides which
				// app answers.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				hContext.startActivity(intent);
				isIntent = true;

			} else if (url.startsWith("geo:")) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				hContext.startActivity(intent);
				isIntent = true;
			}
			 
			return isIntent;
		}
		 
	}
