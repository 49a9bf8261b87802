/*
 * Adapts Product items to rows that show an image, a name and a formatted price. One
 * ImageDownLoader, set up once in the constructor with its mode and a loading placeholder
 * drawable, serves all rows. getView passes it each row's ImageView together with the image
 * address built from g_img.
 */
package app.ListController;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.Config.Conn;
import app.Config.Util;
import app.Item.ItemEx;
import app.Ixvelio.R;
import app.WebController.ImageDownLoader;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter implements Conn {

	private final Context hContext;
	private int mListLayout;
	private LayoutInflater mInflater;
	/**
	 * Shared by every row, so its mode and loading image apply to all of them.
	 */
	private ImageDownLoader mImageDownLoader;
	private ArrayList<ItemEx.Product> mArrayItem = null;
	
	static class ViewHolder {
		ImageView mProductImage;
		TextView mProductName;
		TextView mProductPrice;
	}
	
	public ProductListAdapter(Context context, int listLayout, ArrayList<ItemEx.Product> ArrayItem) {
		this.hContext = context;
		mListLayout = listLayout;
		mArrayItem = ArrayItem;
		mInflater = (LayoutInflater)hContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageDownLoader = new ImageDownLoader(hContext);
		mImageDownLoader.setMode(ImageDownLoader.Mode.CORRECT);
		mImageDownLoader.setDownLoadingImage(R.drawable.img_photo_loading);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Views are looked up only for newly inflated rows and cached in the tag; recycled rows
		// reuse them.
		if(convertView == null) {
			convertView = mInflater.inflate(mListLayout, parent, false);
			holder = new ViewHolder();
			holder.mProductImage = (ImageView)convertView.findViewById(R.id.Product_Image);
			holder.mProductName = (TextView)convertView.findViewById(R.id.Product_Name);
			holder.mProductPrice = (TextView)convertView.findViewById(R.id.Product_Price);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The image address is the goods image directory with g_img appended, so g_img must be a
		// file name relative to that directory.
		mImageDownLoader.download(holder.mProductImage, "http://shop.example/data/goods/" + mArrayItem.get(position).g_img);
		holder.mProductName.setText(mArrayItem.get(position).g_name);
		// The price text is g_price passed through Util.stringConverter, followed by the localized
		// unit string.
		holder.mProductPrice.setText(Util.stringConverter(mArrayItem.get(position).g_price) + hContext.getString(R.string.unit));
		
		return convertView;
	}
}
