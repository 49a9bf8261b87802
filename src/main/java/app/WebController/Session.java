/*
 * Saves, reads and removes login credentials or a session value in the smartmenu preferences, with
 * the flag LOGIN or SESSION choosing which keys are touched. The password passes through
 * Security.XOR both when saved and when read back.
 */
package app.WebController;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.Config.Conn;
import app.Config.Security;

public final class Session implements Conn{

	public static void saveSession(Context context, String flag, Bundle bundle)
	{
		// Mode 0 is Context.MODE_PRIVATE; all three methods open the same file, so they share one
		// store.
		SharedPreferences pref = context.getSharedPreferences("smartmenu", 0); 
		SharedPreferences.Editor edit = pref.edit();

		if("LOGIN".equals(flag))
		{
			edit.putString("ID", bundle.getString("ID"));
			edit.putString("PW", Security.XOR(bundle.getString("PW")));
		}
		else if("SESSION".equals(flag))
		{
			edit.putString("SESSION", bundle.getString("SESSION"));
		}

		// commit writes synchronously and still runs for an unknown flag, with nothing changed.
		edit.commit();
	}

	public static Bundle readSession(Context context, String flag)
	{
		SharedPreferences pref = context.getSharedPreferences("smartmenu", 0);
		Bundle bundle = new Bundle();

		if("LOGIN".equals(flag))
		{
			// Missing keys come back as empty strings, never null.
			bundle.putString("ID", pref.getString("ID", ""));
			bundle.putString("PW", Security.XOR(pref.getString("PW", "")));
		}
		else if("SESSION".equals(flag))
		{
			bundle.putString("SESSION", pref.getString("SESSION", ""));
		}
		return bundle;
	}

	public static void clearSavedSession(Context context, String flag)
	{
		SharedPreferences pref = context.getSharedPreferences("smartmenu", 0);
		SharedPreferences.Editor edit = pref.edit();

		if("LOGIN".equals(flag))
		{
			edit.remove("ID");
			edit.remove("PW");
		}
		else if("SESSION".equals(flag))
		{
			edit.remove("SESSION"); 
		}
	    edit.commit();
	}
}
