/*
 * Shows a pushed message, taken from the SENDER and MESSAGE intent extras, in an alert dialog with
 * a scrollable body. The activity's only visible content is that dialog, and its positive button
 * ends the activity.
 */
package app.Ixvelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.Config.Conn;

public class DialogView extends Activity implements View.OnClickListener, Conn {
	
	private TextView mTitle = null;
	private Button mBack = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();	
		String sender = intent.getStringExtra("SENDER");
		String msg = intent.getStringExtra("MESSAGE");	
		
		//GCM 메시지 내용을 출력한다
		showMessage(sender, msg);
	}
	
	public void showMessage(String sender, String msg) {	
		    ScrollView scrollView = new ScrollView(getApplicationContext());
		    TextView messgaeView = new TextView(getApplicationContext());
		    messgaeView.setPadding(10, 10, 0, 10);
		    messgaeView.setTextSize(18);
		    // The text reads "[sender] msg", so sender "shop" and message "Hi" give "[shop] Hi". A
		    // missing extra is printed as "null" by string concatenation.
		    messgaeView.setText("[" + sender + "] " + msg);
			scrollView.addView(messgaeView);
			
		    AlertDialog.Builder alertView = new AlertDialog.Builder(this);
	        alertView.setView(scrollView).setTitle("\ufffd\u07bd\ufffd\ufffd\ufffd")
	        .setPositiveButton("\ufffd\u0771\ufffd", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Finishing the activity and dismissing the dialog together close both, so no
					// empty activity is left behind.
					finish();
					dialog.dismiss();
				}
			});
	        alertView.show(); 
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
