/*
 * Shows a static info screen. The back button and the back key both close the activity, and the
 * mail button opens a mail composer addressed to the configured support mailbox. initialize must
 * run after setContentView, since it looks up the buttons in the inflated layout.
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class App_Info extends Activity implements View.OnClickListener {
	
	private Button mBack = null;
	private Button btnMail = null;
	private String mailaddr = "help@shop.example";
	private String phoneno = "82-70-0000-0000";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("kapps", "onCreate..");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);
		
		initialize();
	}
	
	public void initialize() {
		mBack = (Button)findViewById(R.id.Back);
		mBack.setOnClickListener(this);
		
		btnMail = (Button)findViewById(R.id.Btn_Mail);
		btnMail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.d("kapps", "onClick..");
		if(v == btnMail) {
			// ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses.
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailaddr));
			mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mail);
		} else if(v == mBack) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
