/*
 * A ProgressDialog whose message can also be given as a string resource id, resolved through the
 * dialog's own context.
 */
package com.selrabex.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinning progress dialog with a message.
 */
public class WaitDialog extends ProgressDialog {
	public WaitDialog(Context context) {
		super(context);
	}

	public void setMessage(int resid) {
		setMessage(getContext().getText(resid));
	}
}
