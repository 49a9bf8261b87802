/*
 * A delivery-details form. It requests the member record for the intent's mb_id, fills in the
 * recipient, phone and address fields from it, and lets the user pick a pay method and add a memo.
 * OK hides the keyboard, packs the fields into a bundle and returns it under EXPRESS_INFO with
 * EXPRESS_INFO_ACTIVITY_CODE as the result code. Cancel hides the keyboard and finishes with no
 * result.
 */
package app.Ixvelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.Config.Conn;
import app.Item.ItemEx;
import app.WebController.AsyncQMartRunner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ExpressInfo extends Activity implements View.OnClickListener, Conn {
	
	private EditText mRecipient = null;
	private EditText mTel = null;
	private EditText mPhone = null;
	private EditText mAddr1 = null;
	private EditText mAddr2 = null;
	private EditText mComments = null;
	private RadioGroup mRadioGroup = null;
	private RadioButton mPayMethod = null;
	private Button mOk = null;
	private Button mCancel = null;
	/**
	 * This stays null until a server response parses. If it is still null after rendering, a toast
	 * appears and the fields stay empty.
	 */
	private ItemEx.Member mMember = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.express_info);

		initialize();
		getExpressInfo();
	}
	
	private void initialize() {
		mRecipient = (EditText) findViewById(R.id.Express_Recipient);
		mTel = (EditText) findViewById(R.id.Express_Tel);
		mPhone = (EditText) findViewById(R.id.Express_Phone);
		mAddr1 = (EditText) findViewById(R.id.Express_Addr1);
		mAddr2 = (EditText) findViewById(R.id.Express_Addr2);
		mComments = (EditText) findViewById(R.id.Express_Comments);
		mOk = (Button) findViewById(R.id.Express_Ok);
		mCancel = (Button) findViewById(R.id.Express_Cancel);
		mRadioGroup = (RadioGroup) findViewById(R.id.pay_method);
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	private void getExpressInfo() {

		// The mb_id extra is sent as is, even when it is null.
		String id = getIntent().getStringExtra("mb_id");

		Bundle bundle = new Bundle();
		bundle.putString("mb_id", id);

		new AsyncQMartRunner(this,R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {
			@Override
			public void onComplete(String response) {
				dataRender(response);
			}							

			@Override
			public void onError(Exception error) {						
				Toast.makeText(ExpressInfo.this, R.string.network_error, Toast.LENGTH_SHORT).show();				
			}
		},"http://shop.example/app/mbdetail.php", bundle);			
	}

	private void dataRender(String html) {	

		try {
			Gson gson = new Gson();
			TypeToken<List<ItemEx.Member>> token = new TypeToken<List<ItemEx.Member>>(){};
			List<ItemEx.Member> gsonItem = gson.fromJson(html, token.getType());					
			// Only the first record is used. An empty array throws here, is caught, and leaves
			// mMember null, so the empty-info toast appears.
			mMember = gsonItem.get(0); 
		}catch(Exception e) {}

		if (mMember != null) {
			setExpressInfo();
		} else {
			Toast.makeText(this, R.string.empty_express_info, Toast.LENGTH_SHORT).show();
		}
	}

	private void setExpressInfo() {
		mRecipient.setText(mMember.mb_name);
		mTel.setText(mMember.mb_tel);
		mPhone.setText(mMember.mb_hp);
		mAddr1.setText(mMember.mb_addr1);
		mAddr2.setText(mMember.mb_addr2);
	}
	
	private void hideSoftKeyboard() {
		// The keyboard is hidden for every field in turn because the focused field is not tracked.
		EditText[] editTexts = { mRecipient, mTel, mPhone, mAddr1, mAddr2, mComments	}; 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i = 0; i < editTexts.length; i++) {
			imm.hideSoftInputFromWindow(editTexts[i].getWindowToken(), 0);
		}
	}
	
	private void setResultData() {
		EditText[] editTexts = { mRecipient, mTel, mPhone, mAddr1, mAddr2, };
	   	int radioId;
		String strPayMethod = null;
		
		radioId = mRadioGroup.getCheckedRadioButtonId();
		mPayMethod = (RadioButton) findViewById(radioId);

		// The pay method comes from the checked button's label compared against two fixed strings.
		// Any other label leaves strPayMethod null, and that null is put in the bundle.
		if (mPayMethod.getText().toString().equals("\ufffd\ufffd\ufffd\ufffd")) {
			strPayMethod = "cash";
		} else if (mPayMethod.getText().toString().equals("\u012b\ufffd\ufffd")) {
			strPayMethod = "card";
		}
		Log.d("ExpressInfo", "payMethod=" + strPayMethod);
		
		Bundle bundle = new Bundle();
		String tel = mTel.getText().toString();
		String phone = mPhone.getText().toString();
		String addr1 = mAddr1.getText().toString();
		String addr2 = mAddr2.getText().toString();
		// Blank phone and address fields are sent as "N/A", for example an empty tel becomes
		// "N/A". The recipient name and memo are sent exactly as typed, even when empty.
		if (tel == null || tel.length() == 0) tel = "N/A";
		if (phone == null || phone.length() == 0) phone = "N/A";
		if (addr1 == null || addr1.length() == 0) addr1 = "N/A";
		if (addr2 == null || addr2.length() == 0) addr2 = "N/A";
		
		bundle.putString("s_tel", tel);
		bundle.putString("s_hp", phone);
		bundle.putString("s_addr1", addr1);
		bundle.putString("s_addr2", addr2);
		bundle.putString("pay_method", strPayMethod);
		bundle.putString("s_name", mRecipient.getText().toString());
		bundle.putString("s_memo", mComments.getText().toString());
		
		Intent intent = new Intent();
		intent.putExtra("EXPRESS_INFO", bundle);
		// The caller reads the bundle from the EXPRESS_INFO extra. The result code here is the
		// activity constant, not RESULT_OK.
		setResult(EXPRESS_INFO_ACTIVITY_CODE, intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v == mOk) {
			hideSoftKeyboard();
			setResultData();
		} else if (v == mCancel) {
			hideSoftKeyboard();
			finish();
		}
	}
}
