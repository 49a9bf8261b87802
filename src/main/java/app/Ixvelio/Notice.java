/*
 * Fetches the notice popup data as a JSON list, decodes it with Gson and shows the first entry's
 * pop_content. When the reply cannot be decoded, or it decodes to a null or empty list, the
 * activity closes itself. A network error only shows a toast and leaves the empty window open
 * until the close button finishes it.
 */
package app.Ixvelio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.Config.Conn;
import app.Item.ItemEx;
import app.WebController.AsyncQMartRunner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Notice extends Activity implements OnClickListener, Conn
{
	private ItemEx.Notice mNotice = null;

	private TextView mNoticeMemo = null;
	private Button mClose = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Must be called before setContentView, because Android rejects window features requested
	    // after content is added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.notice);

	    initialize();
	    getNotice();
	}
	
	private void initialize()
	{
	    mNoticeMemo = (TextView)findViewById(R.id.Notice_Memo);
	    mClose = (Button)findViewById(R.id.Notice_Close);
	    mClose.setOnClickListener(this);
	}

	private void getNotice()
    {
		// The request sends no parameters.
		Bundle params = new Bundle();

		new AsyncQMartRunner(this, R.string.loading).request(new AsyncQMartRunner.OnRequestListener() {
			public void onComplete(String response) {

				dataRender(response);
			}
			public void onError(Exception e) {

				Toast.makeText(Notice.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}, "http://shop.example/app/popup.php", params);
	}

	private void dataRender(String response)
	{
		// Any failure inside this block is swallowed and leaves mNotice null. For example, a reply
		// of "[]" makes get(0) throw, and an empty reply makes Gson return null, so list.get
		// throws.
		try 
		{
			Gson gson = new Gson();
			TypeToken<List<ItemEx.Notice>> token = new TypeToken<List<ItemEx.Notice>>(){};
			List<ItemEx.Notice> list = gson.fromJson(response, token.getType());
			// Only the first notice in the list is used; later entries are ignored.
			mNotice = list.get(0);
		}
		catch (Exception e1)
		{
		}

		// A missing notice closes the activity instead of showing an empty popup.
		if(mNotice == null)
		{
			finish();
		}
		else
		{
			showNotice();
		}
	}
	
	private void showNotice()
	{
		mNoticeMemo.setText(mNotice.pop_content);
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
