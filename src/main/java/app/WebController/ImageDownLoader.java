/*
 * Fetches a bitmap for an ImageView on a new thread for each request, then sets it on the main
 * thread through a handler bound to the main looper. download first records in a shared map the
 * URL that the view last asked for. If a loading resource was set, it shows that resource straight
 * away. The posted callback sets the bitmap only when the view's recorded URL still equals the one
 * fetched, so a recycled view never shows a stale image. A failed fetch posts nothing, so the
 * loading image stays.
 */
package app.WebController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images off the UI thread. A view shows the loading image until its bitmap arrives, and a
 * bitmap is set only while the view still wants that URL (list rows are recycled).
 */
public class ImageDownLoader {

	public enum Mode { CORRECT }

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the last URL each view asked for. A second download for the same view overwrites the
	 * entry, and that is what drops the earlier fetch. Weak keys let a view that is no longer in
	 * use be collected.
	 */
	private final Map<ImageView, String> mWanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Mode mMode = Mode.CORRECT;
	private int mLoadingImage = 0;

	public ImageDownLoader(Context context) {
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setDownLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void download(final ImageView view, final String url) {
		mWanted.put(view, url);
		if (mLoadingImage != 0) view.setImageResource(mLoadingImage);

		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) return;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mWanted.get(view))) view.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private Bitmap fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure gives null, including a bad URL, an unreachable host or a stream
			// BitmapFactory cannot decode, so download never posts anything for it.
			return null;
		}
	}
}
