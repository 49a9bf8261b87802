/*
 * Adapts a list of Category items to list rows that show only the category name, using the usual
 * view-holder pattern. The list is held by reference, so clear empties the caller's list too, and
 * the owning list view must be refreshed afterwards to reflect it.
 */
package app.ListController;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.Config.Conn;
import app.Item.ItemEx;
import app.Ixvelio.R;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter implements Conn{

	private final Context hContext;
	private int mListLayout;
	private LayoutInflater mInflater;
	private ArrayList<ItemEx.Category> mArrayItem = null;
	
	static class ViewHolder {
		TextView mCategoryName;
	}
	
	public CategoryListAdapter(Context context, int listLayout, ArrayList<ItemEx.Category> ArrayItem) {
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
		// Row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is offered; its TextView is cached in the
		// tag so recycled rows skip findViewById.
		if(convertView == null) {
			convertView = mInflater.inflate(mListLayout, parent, false);
			holder = new ViewHolder();
			holder.mCategoryName = (TextView)convertView.findViewById(R.id.Category_Name);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.mCategoryName.setText(mArrayItem.get(position).c_name);
		
		return convertView;
	}

	public void clear() {
		mArrayItem.clear();
	}
}
