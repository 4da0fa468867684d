package com.pelvatix.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import host.Host;
import host.ShadowVpnBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToyVpnMainTest {
	private static final String LIST = "stubs/host/servers.json";
	private Host host;

	/**
	 * Each call makes a new Host, so a test that loads twice closes the previous one first.
	 */
	private Spinner loaded(String list) throws Exception {
		host = new Host();
		host.create(list);
		host.loaded();
		return host.activity.findViewById(R.id.spin_server);
	}

	private void connect(int server) throws Exception {
		loaded(LIST).setSelection(server);
		// await(() -> true) idles the main looper once, so the selection's posted work runs before
		// the click.
		Host.await(() -> true);
		host.click(R.id.btn_connect, true);
		host.settle();
	}

	/** The log's messages of the tag, each word shortened to its first letter. */
	private static String log(String tag) {
		// For example "interstitial requested" becomes "i r", which makes the ad log read "i r,b
		// r,...".
		String out = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			out += item.msg.replaceAll("(\\w)\\w*", "$1") + ",";
		return out;
	}

	/** The status values that the activity's callback received. */
	private static String statuses() {
		// Drops every non-digit, so one-digit statuses logged in turn as 2, 3, 4, 1 read "2341".
		return log("BHC_TEST").replaceAll("\\D", "");
	}

	@Test
	public void listShownAndSelectionUsed() throws Exception {
		Spinner spinner = loaded(LIST);
		assertEquals(3, spinner.getCount());
		assertFalse(host.activity.findViewById(R.id.txt_no_server_info).isShown());
		spinner.setSelection(2);
		Host.await(() -> true);
		assertEquals("Wrong secret", ((TextView) spinner.getSelectedView()).getText().toString());
		assertTrue(spinner.getAdapter().getView(2, null, spinner).isSelected());
		assertFalse(spinner.getAdapter().getView(0, null, spinner).isSelected());
		assertEquals("wrong", host.click(R.id.btn_connect, true).getStringExtra("com.pelvatix.global.SECRET"));
		host.close();
	}

	@Test
	public void noListLeavesConnectDisabled() throws Exception {
		for (String list : new String[] { "missing.json", "stubs/hosts" }) {
			loaded(list);
			assertTrue(host.activity.findViewById(R.id.txt_no_server_info).isShown());
			assertFalse(host.activity.findViewById(R.id.btn_connect).isEnabled());
			host.close();
		}
	}

	@Test
	public void waitDialogAndAdsOnCreateAndResume() throws Exception {
		host = new Host();
		host.create(LIST);
		assertTrue(host.waitDialog.isShowing());
		host.loaded();
		host.controller.pause().resume();
		// create: interstitial and banner requested; each resume: the loaded interstitial shown, both again
		assertEquals("i r,b r,i s,i r,b r,i s,i r,b r,", log("Ads"));
		host.close();
	}

	@Test
	public void connectPingDisconnect() throws Exception {
		connect(0);
		assertEquals("Status : Connected", ((TextView) host.activity.findViewById(R.id.txt_status)).getText().toString());
		assertEquals("mtu 1400 address 10.0.0.2/32 route 0.0.0.0/0 dns 10.0.0.1", ShadowVpnBuilder.settings);
		byte[] reply = Host.ping(7);
		// an echo reply (type 0) from 10.0.0.1 with the request's sequence number
		assertEquals("0 1 7", reply[20] + " " + reply[15] + " " + reply[27]);
		host.click(R.id.btn_disconnect, true);
		host.settle();
		assertTrue(host.shown(R.id.btn_connect));
		// The session has to pass through connecting then connected (23), and finish with
		// disconnecting then no session (41).
		assertTrue(statuses().matches(".*23.*41"));
		host.close();
	}

	@Test
	public void wrongSecretOrRefusedConsent() throws Exception {
		connect(2);
		assertTrue(host.shown(R.id.btn_connect));
		assertTrue(statuses().endsWith("21"));
		host.close();
		ShadowLog.clear();
		loaded(LIST);
		// Refusing consent starts no service, so the callback receives no status at all.
		assertNull(host.click(R.id.btn_connect, false));
		Host.await(() -> true);
		assertEquals("", statuses());
		host.close();
	}
}
