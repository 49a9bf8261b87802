/*
 * Adapts OrderList entries to rows that show the order's idx, subject and purchase date. A view
 * holder is cached in each row's tag so recycled rows reuse their looked-up TextViews. The list is
 * held by reference, so changes the caller makes show up once the list view refreshes.
 */
package app.ListController;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.Config.Conn;
import app.Item.ItemEx;
import app.Ixvelio.R;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter implements Conn{
	
	private final static String DEBUG_TAG = "KAPPS";

	private final Context hContext;
	private int mListLayout;
	private LayoutInflater mInflater;
	private ArrayList<ItemEx.OrderList> mArrayItem = null;
	
	static class ViewHolder {
		TextView mOid;
		TextView mOsubject;
		TextView mBuyDate;
		TextView mDetailUrl;
	}

	public OrderListAdapter(Context context, int listLayout, ArrayList<ItemEx.OrderList> ArrayItem) {
		this.hContext = context;
		mListLayout = listLayout;
		mArrayItem = ArrayItem;
		mInflater = (LayoutInflater)hContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mArrayItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id equals the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		Log.d(DEBUG_TAG, "getView position=" + Integer.toString(position));
		
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = mInflater.inflate(mListLayout, parent, false);
			holder = new ViewHolder();
			holder.mOid = (TextView)convertView.findViewById(R.id.Oid);
			holder.mOsubject = (TextView)convertView.findViewById(R.id.O_subject);
			holder.mBuyDate = (TextView)convertView.findViewById(R.id.Buy_date);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The Oid column shows idx, not oid.
		holder.mOid.setText(mArrayItem.get(position).idx);
		holder.mOsubject.setText(mArrayItem.get(position).o_subject);
		// Only the first ten characters of buy_date are shown; a shorter value throws
		// StringIndexOutOfBoundsException, and a null one throws NullPointerException.
		holder.mBuyDate.setText(mArrayItem.get(position).buy_date.substring(0, 10));
		
		return convertView;
	}
}
