/*
 * Wraps PopupConfirmDialog, built with no message and no listeners, so that each button's text
 * resource and listener can be set after construction. The setters only store values, and onCreate
 * applies them, so buttons must be set before the dialog is first shown.
 */
package com.selrabex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvatix.global.R;

/**
 * PopupConfirmDialog with a confirm button on the right and an optional cancel button on the left.
 * A click runs the button's listener, if any, and closes the dialog.
 */
public class PopupDialog extends PopupConfirmDialog {
	public interface OnButtonClickListener {
		void onClick(PopupDialog dialog);
	}

	private int mConfirmText;
	private OnButtonClickListener mConfirmListener;
	private int mCancelText;
	private OnButtonClickListener mCancelListener;

	public PopupDialog(Context context) {
		super(context, null, null);
	}

	public void setMessage(String msg) {
		setMsg(msg);
	}

	public void setConfirmButton(int textResId, OnButtonClickListener listener) {
		mConfirmText = textResId;
		mConfirmListener = listener;
	}

	public void setCancelButton(int textResId, OnButtonClickListener listener) {
		mCancelText = textResId;
		mCancelListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindButton(R.id.btnRight, mConfirmText, mConfirmListener);
		bindButton(R.id.btnLeft, mCancelText, mCancelListener);
	}

	/**
	 * A text id of 0 means the button was never set, so it is left as the base dialog made it. A
	 * click runs the listener first and then dismisses, so the listener still sees the dialog
	 * open; a null listener only closes it.
	 */
	private void bindButton(int id, int textResId, final OnButtonClickListener listener) {
		if (textResId == 0)
			return;
		Button button = findViewById(id);
		button.setText(textResId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(v -> {
			if (listener != null)
				listener.onClick(this);
			dismiss();
		});
	}
}
