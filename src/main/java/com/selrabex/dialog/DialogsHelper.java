package com.selrabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.pelvatix.global.R;

public class DialogsHelper {
	/**
	 * Back cannot cancel this dialog, so callers must dismiss it.
	 */
	public static WaitDialog createWaitDialog(Context context, int messageResid)
	{
		WaitDialog pd = new WaitDialog(context);
		pd.setMessage(messageResid);
		pd.setCancelable(false);
		return pd;
	}

	public static Dialog createConfirmDialog(Context context, String msg, PopupDialog.OnButtonClickListener listener, boolean isCancelVisible)
	{
		PopupDialog adb = new PopupDialog(context);
		adb.setMessage(msg);
		adb.setConfirmButton(R.string.ok, listener);
		// The cancel button is added only on request and gets no listener.
		if(isCancelVisible)
			adb.setCancelButton(R.string.cancel, null);
		return adb;
	}


	public static void showToast(Context context, int resid)
	{
		Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
