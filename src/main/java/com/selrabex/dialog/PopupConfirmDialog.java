/*
 * Shows a dimmed, translucent dialog with a message, an optional sub-message and zero, one or two
 * buttons. Which buttons appear depends on the listeners given to the constructor. The
 * constructors only store text and listeners. onCreate inflates the layout and applies them.
 * setMsg and setSubMsg update the stored text and also the views once onCreate has created them.
 */
package com.selrabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvatix.global.R;

public class PopupConfirmDialog extends Dialog {
    private String mMsg;
    private String mSubMsg;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    TextView mMsgView;
    TextView mSubMsgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        // A new LayoutParams replaces the window attributes, setting only the dim-behind flag at
        // 30%.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);
        
        setContentView(R.layout.popup_dialog_confirm);

        mMsgView = findViewById(R.id.txvMsg);
        mMsgView.setText(mMsg);

        mSubMsgView = findViewById(R.id.txvSubMsg);
        // For the constructors without subMsg, mSubMsg is still null here.
        mSubMsgView.setText(mSubMsg);

        Button leftButton = findViewById(R.id.btnLeft);
        Button rightButton = findViewById(R.id.btnRight);

        // Both listeners show both buttons. A right listener alone hides the left button and
        // labels the right one "OK", which is the case the single-listener constructors produce.
        // Any other mix, including a left listener alone, hides both buttons.
        if(mLeftClickListener != null && mRightClickListener != null)
        {
            leftButton.setOnClickListener(mLeftClickListener);
            rightButton.setOnClickListener(mRightClickListener);
        }
        else if(mLeftClickListener == null && mRightClickListener != null)
        {
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setOnClickListener(mRightClickListener);
            rightButton.setText("OK");
        }
        else
        {
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    public PopupConfirmDialog(Context context, String message, View.OnClickListener leftListener, View.OnClickListener rightListener)
    {
        // Each constructor uses a translucent, title-less theme.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = message;
        mLeftClickListener = leftListener;
        mRightClickListener = rightListener;
    }


    public PopupConfirmDialog(Context context, String message, View.OnClickListener singleListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = message;
        mLeftClickListener = null;
        // The single listener always goes to the right button.
        mRightClickListener = singleListener;
    }


    public PopupConfirmDialog(Context context, String message, String subMsg, View.OnClickListener leftListener, View.OnClickListener rightListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = message;
        mSubMsg = subMsg;
        mLeftClickListener = leftListener;
        mRightClickListener = rightListener;
    }

    public PopupConfirmDialog(Context context, String message, String subMsg, View.OnClickListener singleListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = message;
        mSubMsg = subMsg;
        mLeftClickListener = null;
        mRightClickListener = singleListener;
    }

    public void setMsg(String msg) {
        mMsg = msg;
        // Before onCreate the view is null, so only the stored text changes; onCreate applies it
        // later.
        if (mMsgView != null)
            mMsgView.setText(mMsg);
    }

    public void setSubMsg(String msg) {
        mSubMsg = msg;
        if (mSubMsgView != null)
            mSubMsgView.setText(mSubMsg);
    }
}
