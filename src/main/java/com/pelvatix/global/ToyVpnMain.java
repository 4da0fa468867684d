/*
 * Fetches a VPN server list over HTTP, lets the user pick one in a spinner, asks for VPN consent,
 * then starts and binds ToyVpnService with the chosen server's values. The flow runs onCreate,
 * then initInterface, then startGetDataTask, which parses the reply with Gson into
 * mServerInfoItems; its result step then calls initialize. A connect click goes through
 * VpnService.prepare to onActivityResult and then startServiceBind. Once bound, onServiceConnected
 * registers mCallback, and the service pushes integer status values that valueChanged turns into
 * view and button changes. mStatus holds the last status so a repeated value changes nothing.
 * Interstitial and banner ads are requested in onCreate, in onResume and after the connected
 * status.
 */
package com.pelvatix.global;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.selrabex.net.HttpApi;
import com.selrabex.net.ServerInfoItem;
import com.selrabex.net.ServerInfoList;
import com.selrabex.simplevpn.BaseActivity;
import com.selrabex.simplevpn.BaseTask;
import com.selrabex.simplevpn.IRemoteService;
import com.selrabex.simplevpn.IRemoteServiceCallback;
import com.selrabex.simplevpn.ServerListAdapter;
import com.selrabex.simplevpn.ToyVpnService;

import java.util.ArrayList;
import java.util.Random;

public class ToyVpnMain extends BaseActivity implements View.OnClickListener {
	private View mViewMain;
	private TextView mTxtStatus;
	private TextView mSharedSecret;
	private Button mBtnDisconnect;

	private View mViewLogin;
	private TextView mTxtNoServerInfo;
	private Spinner mSpinServer;
	private ServerListAdapter mServerListAdapter;
	private Button mBtnConnect;

	/**
	 * Index into mServerInfoItems, written by the spinner's item listener and read by
	 * startServiceBind to choose which server's values go into the service intent.
	 */
	private int mSelectedIndexServer;
	private TextView mServerAddress;
	private TextView mServerPort;
	private String mProtocol;

	/**
	 * Last status seen from the service; it starts at 0, so a first callback value of 0 fails the
	 * inequality check and leaves the views as laid out.
	 */
	private int mStatus = 0;
	/**
	 * Null until a fetch parses successfully; each fetch first sets it back to null, so a failed
	 * fetch leaves it null.
	 */
	private ArrayList<ServerInfoItem> mServerInfoItems;

	private AdView mAdView;
	private Button mConnectBtn;
	private InterstitialAd mInterstitial;
	IRemoteService mService;

	InterstitialAd mInterstitialAd;

	/**
	 * Passed to the service through registerCallback; the service reports status through
	 * valueChanged.
	 */
	IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		@Override
		public void valueChanged(int value) throws RemoteException {

			Log.i("BHC_TEST", "Activity Callback value : " + value);
			if (value != mStatus) {
				mStatus = value;
				// Locks both the connect button and the server choice while the service reports 2,
				// so a second start can't be requested.
				if (value == 2) {
					mBtnConnect.setText("Preparing...");
					mBtnConnect.setEnabled(false);
					mSpinServer.setEnabled(false);
				} else if (value == 3) {
					// Status 3 swaps the login view for the main view.
					mViewMain.setVisibility(View.VISIBLE);
					mViewLogin.setVisibility(View.GONE);

					mTxtStatus.setText("Status : Connected");
					mBtnDisconnect.setEnabled(true);
					mBtnDisconnect.setText("Disconnect");

					Toast.makeText(
							ToyVpnMain.this,
							"Please Don't Close the APP, Just minimize it to avoid Error Connection.",
							Toast.LENGTH_LONG).show();

					Toast.makeText(ToyVpnMain.this,
							"VPN is Connected.",
							Toast.LENGTH_LONG).show();

					Toast.makeText(
							ToyVpnMain.this,
							"Please Don't Close the APP, Just minimize it to avoid Error Connection.",
							Toast.LENGTH_LONG).show();

					Toast.makeText(ToyVpnMain.this,
							"VPN is Connected.",
							Toast.LENGTH_LONG).show();
					
					
					Toast.makeText(
							ToyVpnMain.this,
							"Please Don't Close the APP, Just minimize it to avoid Error Connection.",
							Toast.LENGTH_LONG).show();

					Toast.makeText(ToyVpnMain.this,
							"VPN is Connected.",
							Toast.LENGTH_LONG).show();
					
					Toast.makeText(
							ToyVpnMain.this,
							"Please Don't Close the APP, Just minimize it to avoid Error Connection.",
							Toast.LENGTH_LONG).show();

					Toast.makeText(ToyVpnMain.this,
							"VPN is Connected.",
							Toast.LENGTH_LONG).show();

					

					Toast.makeText(
							ToyVpnMain.this,
							"Please Don't Close the APP, Just minimize it to avoid Error Connection.",
							Toast.LENGTH_LONG).show();

				

					
					
					// Loads a fresh interstitial so the next onResume finds one ready to show.
					requestNewInterstitial();

				} else if (value == 4) {
					// Status 4 locks the disconnect button and the spinner.
					mBtnDisconnect.setText("Disconnecting...");
					mBtnDisconnect.setEnabled(false);
					mSpinServer.setEnabled(false);
				} else {
					// Any other value, for example 0 or 1, returns to the login view with the
					// connect controls enabled again.
					mViewMain.setVisibility(View.GONE);
					mViewLogin.setVisibility(View.VISIBLE);
					mBtnConnect.setText("Connect!");
					mBtnConnect.setEnabled(true);
					mSpinServer.setEnabled(true);
				}
			}

		}
	};
	/**
	 * Links binding to the status callback: a connect registers mCallback with the remote
	 * interface, and a disconnect tries to unregister it.
	 */
	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mService != null) {
				try {
					mService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// A null binder leaves mService unchanged and registers no callback.
			if (service != null) {

				mService = IRemoteService.Stub.asInterface(service);
				try {
					mService.registerCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Requires mServerInfoItems to be non-null and mSelectedIndexServer to be a valid index, or
	 * get throws. Each extra key starts with the package name. For a package named
	 * com.pelvatix.global, the key is com.pelvatix.global.ADDRESS.
	 */
	private void startServiceBind() {
		final String prefix = getPackageName();
		Intent intent = new Intent(this, ToyVpnService.class)
				.putExtra(
						prefix + ".ADDRESS",
						mServerInfoItems.get(mSelectedIndexServer)
								.getValue(1))
				.putExtra(
						prefix + ".PORT",
						mServerInfoItems.get(mSelectedIndexServer)
								.getValue(3))
				.putExtra(
						prefix + ".SECRET",
						mServerInfoItems.get(mSelectedIndexServer)
								.getValue(4));
		// The server extras travel only on this start intent, not on the bind intent. The bind
		// uses an action intent limited to this package, and BIND_AUTO_CREATE creates the service
		// if it is not already running.
		startService(intent);
		bindService(new Intent(ToyVpnService.ACTION_REMOTE).setPackage(prefix), mConnection, BIND_AUTO_CREATE);
	}

	private void stopServiceBind() {
		try {
			unbindService(mConnection);
		} catch (IllegalArgumentException e) {
			// the service was never bound
		}
		// Runs whether or not the unbind succeeded, so the service is asked to stop in both cases.
		stopService(new Intent(this, ToyVpnService.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initInterface();

		// Created here, before onResume reads it; the activity lifecycle runs onCreate before
		// onResume.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		requestNewInterstitial();
		requestNewBanner();

	}

	private void initInterface() {
		// Must run before any view field is read, because the status callback and the task result
		// both use these views.
		setContentView(R.layout.logwindow);

		mViewLogin = findViewById(R.id.view_login);
		mTxtNoServerInfo = findViewById(R.id.txt_no_server_info);
		mSpinServer = findViewById(R.id.spin_server);
		mSpinServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				mServerListAdapter.setSelected(position);
				mServerListAdapter.notifyDataSetChanged();

				mSelectedIndexServer = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		mServerListAdapter = new ServerListAdapter(this);

		// The adapter starts empty, so the spinner shows nothing until the fetch fills it.
		mServerListAdapter.setData(null);
		mSpinServer.setAdapter(mServerListAdapter);

		mBtnConnect = findViewById(R.id.btn_connect);
		mBtnConnect.setOnClickListener(this);

		mViewMain = findViewById(R.id.view_main);
		mTxtStatus = findViewById(R.id.txt_status);

		mBtnDisconnect = findViewById(R.id.btn_disconnect);
		mBtnDisconnect.setOnClickListener(this);

		// Started last because onTaskResult uses mTxtNoServerInfo, mSpinServer and mBtnConnect,
		// which must already be looked up.
		startGetDataTask();

	}

	private void initialize() {

		// mSelectedIndexServer defaults to 0, so the highlight is applied unless the index was set
		// to INVALID_POSITION.
		if (mSelectedIndexServer != AdapterView.INVALID_POSITION) {

			mServerListAdapter.setSelected(mSelectedIndexServer);
			mServerListAdapter.notifyDataSetChanged();

		}

		if (mServerInfoItems != null) {
			int serverCount = mServerInfoItems.size();

			// random
			Random rand = new Random();
			// Picks a random start server. With 5 servers, nextInt gives 0 to 4. With 0 servers it
			// yields 0, and the selection below is skipped.
			int initialIdx = serverCount > 0 ? rand.nextInt(serverCount) : 0;

			// initialize
			ServerInfoList data = new ServerInfoList();
			data.VPN = mServerInfoItems;
			mServerListAdapter.setData(data);
			mServerListAdapter.notifyDataSetChanged();

			if (serverCount > 0) {
				// The item listener set in initInterface stores the chosen position into
				// mSelectedIndexServer and highlights it in the adapter.
				mSpinServer.setSelection(initialIdx);
			}

		}

	}

	private void startGetDataTask() {
		BaseTask.run(new BaseTask.TaskListener() {
			@Override
			public void onTaskPrepare(int id, Object param) {
				showWaitDialog();
			}

			@Override
			public Object onTaskRunning(int id, Object param) {
				// Drops the previous list first, so a failed request or parse leaves the field
				// null.
				if (mServerInfoItems != null) {
					mServerInfoItems.clear();
					mServerInfoItems = null;
				}

			

				String json = HttpApi.sendRequest(
						"https://vpn1.server.example/api/toyvpn_rahasia.php", null);

				Gson gson = new Gson();

				try {
					// A parse exception is only printed and leaves the field null. A null result
					// also sets it null, so onTaskResult keeps the no-server view.
					ServerInfoList result = gson.fromJson(json,
							ServerInfoList.class);
					if (result != null) {
						mServerInfoItems = result.VPN;

					} else {
						mServerInfoItems = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return null;
			}

			@Override
			public void onTaskProgress(int id, Object... infos) {
			}

			@Override
			public void onTaskResult(int id, Object result) {
				hideWaitDialog();
				// The result argument is unused; success is signalled only by mServerInfoItems
				// being non-null.
				if (mServerInfoItems != null) {
					mTxtNoServerInfo.setVisibility(View.GONE);
					mSpinServer.setVisibility(View.VISIBLE);
					mBtnConnect.setEnabled(true);
					initialize();
				}
			}

			@Override
			public void onTaskCancelled(int id) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect:
			// A missing or empty list makes the click do nothing.
			if (mServerInfoItems != null && mServerInfoItems.size() > 0) {

				mSpinServer.setEnabled(false);
				mBtnConnect.setEnabled(false);

				// prepare returns an intent when the user must still grant VPN consent, and null
				// when consent is already held. The null case calls onActivityResult directly with
				// RESULT_OK, so both paths meet there.
				Intent intent = VpnService.prepare(this);
				if (intent != null) {
					startActivityForResult(intent, 0);
				} else {
					onActivityResult(0, RESULT_OK, null);
				}
			}
			break;

		case R.id.btn_disconnect:
			// Runs the same consent check as the connect case and ends in onActivityResult.
			Intent intent = VpnService.prepare(this);
			if (intent != null) {
				startActivityForResult(intent, 0);
			} else {
				onActivityResult(0, RESULT_OK, null);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// Any request code is accepted. Only RESULT_OK starts the service. A refused consent
		// starts nothing and enables again the controls disabled in onClick.
		if (result == RESULT_OK) {
			startServiceBind();
		} else {
			mBtnConnect.setEnabled(true);
			mSpinServer.setEnabled(true);
		}

	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Shows an interstitial only if one has finished loading; both branches then request a new
		// interstitial and a new banner.
		if (mInterstitialAd.isLoaded()) {
		mInterstitialAd.show();
		requestNewInterstitial();
		requestNewBanner();
		} else {
			requestNewInterstitial();
			requestNewBanner();	
		}
	}

	private void requestNewInterstitial() {
		// Builds the request with a test device registered.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_DEVICE_HASH").build();

		mInterstitialAd.loadAd(adRequest);

	}

	private void requestNewBanner() {
		// Looks up the banner view by id on each call, so the layout set by initInterface must
		// already be in place.
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_DEVICE_HASH").build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// Unbinds and stops the service before the activity is torn down.
		stopServiceBind();
		super.onDestroy();
	}
}
