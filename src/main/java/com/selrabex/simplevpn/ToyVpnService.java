/*
 * Runs at most one VPN session, on a worker thread. onStartCommand either starts a session or
 * interrupts the running one. The worker opens a protected UDP channel, performs the handshake,
 * then forwards packets until it is interrupted or fails. mThread and mStatus change only on the
 * main thread, since the worker posts its changes through mHandler, and each status change is
 * broadcast from there to the registered callbacks.
 */
package com.selrabex.simplevpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.FileChannel;

/**
 * Connects to the server of the start intent's ADDRESS, PORT and SECRET and forwards packets both
 * ways over UDP; a start while a session runs ends it. Bound with ACTION_REMOTE, it reports its
 * status: 1 no session, 2 connecting, 3 connected, 4 disconnecting.
 */
public class ToyVpnService extends VpnService {
	public static final String ACTION_REMOTE = "com.selrabex.simplevpn.ToyVpnService";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();
	private int mStatus = 1;
	private Thread mThread;

	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		@Override
		public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
			// A newly registered callback is told the current status at once. register returns
			// false after kill has run in onDestroy, so nothing is sent then.
			if (mCallbacks.register(cb))
				cb.valueChanged(mStatus);
		}

		@Override
		public void unregisterCallback(IRemoteServiceCallback cb) {
			mCallbacks.unregister(cb);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return ACTION_REMOTE.equals(intent.getAction()) ? mBinder : super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request while a session runs ends that session instead of opening another. The
		// interrupt closes the channel or breaks a sleep in the worker, and run catches either as
		// a normal end.
		if (mThread != null) {
			setStatus(4);
			mThread.interrupt();
		} else {
			String prefix = getPackageName();
			String address = intent.getStringExtra(prefix + ".ADDRESS");
			// PORT and SECRET must be present: parseInt of a missing PORT, or getBytes on a
			// missing SECRET, throws here on the main thread before any thread exists.
			int port = Integer.parseInt(intent.getStringExtra(prefix + ".PORT"));
			byte[] secret = intent.getStringExtra(prefix + ".SECRET").getBytes();
			mThread = new Thread(() -> run(address, port, secret));
			// Status 2 is posted before the thread starts. Posts run in order, so callbacks
			// receive it before the worker's 3 or 1.
			setStatus(2);
			mThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mThread != null)
			mThread.interrupt();
		mCallbacks.kill();
		super.onDestroy();
	}

	private void run(String address, int port, byte[] secret) {
		Thread thread = Thread.currentThread();
		try (DatagramChannel tunnel = DatagramChannel.open()) {
			// protect keeps the tunnel's own socket outside the VPN, so its datagrams are not
			// routed back into the interface.
			if (!protect(tunnel.socket()))
				throw new IllegalStateException("Cannot protect the tunnel");
			tunnel.connect(new InetSocketAddress(address, port));
			tunnel.configureBlocking(false);
			try (ParcelFileDescriptor iface = handshake(tunnel, address, secret)) {
				setStatus(3);
				forward(iface, tunnel);
			}
		} catch (InterruptedException | ClosedByInterruptException e) {
			Log.i("ToyVpnService", "Session ended");
		} catch (Exception e) {
			Log.e("ToyVpnService", "Session failed", e);
		}
		// mThread is cleared only if it still refers to this worker, so the field is not wiped
		// after another session has replaced it. Status 1 follows both a normal end and a logged
		// failure.
		mHandler.post(() -> {
			if (mThread == thread)
				mThread = null;
		});
		setStatus(1);
	}

	/** Sends 0 and the secret, waits 3 s at most for 0 and the parameters, builds the interface. */
	private ParcelFileDescriptor handshake(DatagramChannel tunnel, String address, byte[] secret) throws Exception {
		ByteBuffer packet = ByteBuffer.allocate(1024);
		packet.put((byte) 0).put(secret).flip();
		tunnel.write(packet);
		// Thirty polls, 100 ms apart, on the non-blocking channel make up the 3 seconds. A poll
		// that reads nothing, or a datagram not starting with 0, is skipped.
		for (int i = 0; i < 30; ++i) {
			Thread.sleep(100);
			packet.clear();
			int length = tunnel.read(packet);
			if (length <= 0 || packet.get(0) != 0)
				continue;
			Builder builder = new Builder();
			for (String parameter : new String(packet.array(), 1, length - 1).trim().split(" ")) {
				String[] fields = parameter.split(",");
				switch (fields[0].charAt(0)) {
				case 'm':
					builder.setMtu(Short.parseShort(fields[1]));
					break;
				case 'a':
					builder.addAddress(fields[1], Integer.parseInt(fields[2]));
					break;
				case 'r':
					builder.addRoute(fields[1], Integer.parseInt(fields[2]));
					break;
				case 'd':
					builder.addDnsServer(fields[1]);
					break;
				case 's':
					builder.addSearchDomain(fields[1]);
					break;
				}
			}
			return builder.setSession(address).establish();
		}
		throw new IllegalStateException("No answer to the handshake");
	}

	/** Both sides are non-blocking; a control packet (first byte 0) stays off the interface. */
	private void forward(ParcelFileDescriptor iface, DatagramChannel tunnel) throws Exception {
		FileChannel in = new FileInputStream(iface.getFileDescriptor()).getChannel();
		FileChannel out = new FileOutputStream(iface.getFileDescriptor()).getChannel();
		// Each pass moves at most one packet each way through one buffer, cleared before every
		// read. It sleeps 20 ms only when neither side had data, and an interrupt during that
		// sleep ends the loop.
		ByteBuffer packet = ByteBuffer.allocate(32767);
		while (true) {
			boolean idle = true;
			packet.clear();
			if (in.read(packet) > 0) {
				packet.flip();
				tunnel.write(packet);
				idle = false;
			}
			packet.clear();
			if (tunnel.read(packet) > 0) {
				packet.flip();
				if (packet.get(0) != 0)
					out.write(packet);
				idle = false;
			}
			if (idle)
				Thread.sleep(20);
		}
	}

	private void setStatus(int status) {
		// Posting keeps status updates in call order and on the main thread. beginBroadcast must
		// be paired with finishBroadcast, and a callback whose process has gone throws
		// RemoteException and is skipped.
		mHandler.post(() -> {
			mStatus = status;
			for (int i = mCallbacks.beginBroadcast() - 1; i >= 0; --i) {
				try {
					mCallbacks.getBroadcastItem(i).valueChanged(status);
				} catch (RemoteException e) {
					// the list drops it
				}
			}
			mCallbacks.finishBroadcast();
		});
	}
}
