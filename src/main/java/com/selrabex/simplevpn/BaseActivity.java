/*
 * Lets subclasses show and hide one wait dialog, created on the first show and reused after that;
 * hiding before any show does nothing.
 */
package com.selrabex.simplevpn;

import android.app.Activity;

import com.pelvatix.global.R;
import com.selrabex.dialog.DialogsHelper;
import com.selrabex.dialog.WaitDialog;

/**
 * Activity with a shared wait dialog.
 */
public class BaseActivity extends Activity {
	private WaitDialog mWaitDialog;

	protected void showWaitDialog() {
		if (mWaitDialog == null)
			mWaitDialog = DialogsHelper.createWaitDialog(this, R.string.wait_message);
		mWaitDialog.show();
	}

	protected void hideWaitDialog() {
		if (mWaitDialog != null)
			mWaitDialog.dismiss();
	}
}
