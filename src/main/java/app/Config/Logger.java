package app.Config;

import android.util.Log;

/**
 * Wraps android.util.Log so that each message is framed by a separator line before and after it,
 * all three entries under the caller's tag and level.
 */
public class Logger {
	/**
	 * Each call writes three separate log entries, so output from other threads can appear between
	 * the separators.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, "#######################################################");
		Log.d(tag, msg);
		Log.d(tag, "#######################################################");
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "#######################################################");
		Log.e(tag, msg);
		Log.e(tag, "#######################################################");
	}

	public static void i(String tag, String msg) {
		Log.i(tag, "#######################################################");
		Log.i(tag, msg);
		Log.i(tag, "#######################################################");
	}

	public static void v(String tag, String msg) {
		Log.v(tag, "#######################################################");
		Log.v(tag, msg);
		Log.v(tag, "#######################################################");
	}


	public static void w(String tag, String msg) {
		Log.w(tag, "#######################################################");
		Log.w(tag, msg);
		Log.w(tag, "#######################################################");
	}

}
