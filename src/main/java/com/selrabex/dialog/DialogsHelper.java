/*
 * Static helpers: one builds a wait dialog the user can't cancel, one builds a confirm popup with
 * an OK button and optional cancel, and two show short toasts.
 */
package com.selrabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.pelvatix.global.R;

public class DialogsHelper {
	public static WaitDialog createWaitDialog(Context context, int messageResid)
	{
		WaitDialog pd = new WaitDialog(context);
		pd.setMessage(messageResid);
		pd.setCancelable(false);
		return pd;
	}

	public static Dialog createConfirmDialog(Context context, String msg, PopupDialog.OnButtonClickListener listener, boolean isCancelVisible)
	{
		PopupDialog dialog = new PopupDialog(context);
		dialog.setMessage(msg);
		dialog.setConfirmButton(R.string.ok, listener);
		if(isCancelVisible)
			dialog.setCancelButton(R.string.cancel, null);
		return dialog;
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
