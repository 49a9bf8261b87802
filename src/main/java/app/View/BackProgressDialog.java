/*
 * A ProgressDialog subclass whose only member is a constructor that hands the context to
 * ProgressDialog.
 */
package app.View;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner shown while a request runs; Back cancels it.
 */
public class BackProgressDialog extends ProgressDialog {

	public BackProgressDialog(Context context) {
		super(context);
	}
}
