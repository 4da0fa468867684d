// The start, and the stand-in for the device and the user around ToyVpnMain under Robolectric: it
// starts the stand-in servers, creates ToyVpnService and registers its binder, answers the VPN
// consent, delivers the service's start intent and pings through the interface. run() does the
// actions of the setting "actions" and prints the screen's texts, toasts, ads and status after each.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvatix.global.R;
import com.pelvatix.global.ToyVpnMain;
import com.selrabex.simplevpn.ToyVpnService;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Host {
	public ActivityController<ToyVpnMain> controller;
	public ToyVpnMain activity;
	public Dialog waitDialog;
	private Application app;
	private ToyVpnService service;
	private int mToasts;
	private int mLogs;

	/** Creates the activity, with the server list served from listFile. */
	public void create(String listFile) throws Exception {
		Servers.listFile = listFile;
		Servers.start();
		service = Robolectric.buildService(ToyVpnService.class).create().get();
		app = service.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ToyVpnService.class),
				service.onBind(new Intent(ToyVpnService.ACTION_REMOTE)));
		controller = Robolectric.buildActivity(ToyVpnMain.class).create();
		activity = controller.get();
		waitDialog = ShadowDialog.getLatestDialog();
	}

	/** Resumes the activity and waits until the wait dialog is gone. */
	public void loaded() throws InterruptedException {
		controller.start().postCreate(null).resume().visible();
		await(() -> !waitDialog.isShowing());
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new IllegalStateException("Timed out");
	}

	public boolean shown(int id) {
		View view = activity.findViewById(id);
		return view.isShown() && view.isEnabled();
	}

	/** Clicks, answers the consent screen, delivers and returns the service's start intent. */
	public Intent click(int buttonId, boolean consent) {
		if (!shown(buttonId))
			throw new IllegalStateException("The button is hidden or disabled");
		shadowOf(app).clearStartedServices();
		activity.findViewById(buttonId).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
				consent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null)
			service.onStartCommand(started, 0, 1);
		return started;
	}

	/** Waits until a session is up (Disconnect enabled) or none runs (Connect enabled). */
	public void settle() throws InterruptedException {
		await(() -> shown(R.id.btn_disconnect) || shown(R.id.btn_connect));
	}

	/** Writes an ICMP echo request 10.0.0.2 to 10.0.0.1 into the interface, returns what comes out. */
	public static byte[] ping(int sequence) throws Exception {
		byte[] packet = { 0x45, 0, 0, 32, 0, 0, 0, 0, 64, 1, 0, 0, 10, 0, 0, 2, 10, 0, 0, 1,
				8, 0, 0, 0, 0, 1, 0, (byte) sequence, 'p', 'i', 'n', 'g' };
		Servers.setChecksum(packet, 0, 20, 10);
		Servers.setChecksum(packet, 20, 32, 22);
		ShadowVpnBuilder.device.write(ByteBuffer.wrap(packet));
		DatagramPacket reply = new DatagramPacket(new byte[1500], 1500);
		ShadowVpnBuilder.device.socket().setSoTimeout(5000);
		ShadowVpnBuilder.device.socket().receive(reply);
		return Arrays.copyOf(reply.getData(), reply.getLength());
	}

	/** Closes the activity, and stops the service when the activity asks for it. */
	public void close() {
		controller.pause().stop().destroy();
		if (shadowOf(app).getNextStoppedService() != null)
			service.onDestroy();
	}

	@Test
	public void run() throws Exception {
		create(Servers.listFile);
		print("loading");
		loaded();
		print("loaded");
		int sequence = 0;
		for (String action : System.getProperty("actions", "").split(",")) {
			action = action.trim();
			try {
				if (action.startsWith("select ")) {
					((Spinner) activity.findViewById(R.id.spin_server)).setSelection(Integer.parseInt(action.substring(7)));
					await(() -> true);
				} else if (action.equals("connect") || action.equals("disconnect")) {
					click(action.equals("connect") ? R.id.btn_connect : R.id.btn_disconnect, true);
					await(() -> true);
					print(action + "ing");
					settle();
					if (shown(R.id.btn_disconnect))
						System.out.println("interface: " + ShadowVpnBuilder.settings);
				} else if (action.equals("refuse")) {
					if (click(R.id.btn_connect, false) == null)
						System.out.println("consent refused: no service started");
				} else if (action.equals("ping")) {
					byte[] reply = ping(++sequence);
					System.out.printf("ICMP type %d from %d.%d.%d.%d, seq %d, \"%s\"%n", reply[20], reply[12], reply[13],
							reply[14], reply[15], reply[27], new String(reply, 28, reply.length - 28));
				}
			} catch (Exception e) {
				System.out.println("failed: " + e);
			}
			print(action);
		}
		close();
	}

	private void print(String label) {
		System.out.println("== " + label + " ==");
		texts(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog.isShowing())
			texts(dialog.getWindow().getDecorView());
		if (ShadowToast.shownToastCount() > mToasts)
			System.out.println("toasts: " + ShadowToast.getTextOfLatestToast());
		mToasts = ShadowToast.shownToastCount();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; mLogs < logs.size(); mLogs++)
			if (logs.get(mLogs).tag.matches("Ads|BHC_TEST"))
				System.out.println(logs.get(mLogs).msg);
	}

	private static void texts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			String text = ((TextView) view).getText().toString();
			System.out.println(view instanceof Button ? "[" + text + (view.isEnabled() ? "]" : "] (disabled)") : text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts(((ViewGroup) view).getChildAt(i));
	}
}
