/*
 * Backs the server spinner with a ServerInfoList, showing each row as a plain TextView. setData
 * and setSelected only store values, so the caller has to call notifyDataSetChanged for the rows
 * on screen to change.
 */
package com.selrabex.simplevpn;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrabex.net.ServerInfoList;

/**
 * Shows each server by its name (value 0) and highlights the selected one.
 */
public class ServerListAdapter extends BaseAdapter {
	private final Context mContext;
	private ServerInfoList mData;
	private int mSelected = AdapterView.INVALID_POSITION;

	public ServerListAdapter(Context context) {
		mContext = context;
	}

	public void setData(ServerInfoList data) {
		mData = data;
	}

	public void setSelected(int position) {
		mSelected = position;
	}

	@Override
	public int getCount() {
		// A missing list and a missing VPN array both count as empty, so the spinner asks for no
		// rows before data arrives.
		return mData == null || mData.VPN == null ? 0 : mData.VPN.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.VPN.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is a TextView. Unselected rows get a transparent
		// background, so a recycled view does not keep an old light-blue highlight.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		view.setText(mData.VPN.get(position).getValue(0));
		view.setSelected(position == mSelected);
		view.setBackgroundColor(position == mSelected ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.TRANSPARENT);
		return view;
	}
}
