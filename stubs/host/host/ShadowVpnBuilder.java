// Stand-in for the device's VPN layer: VpnService.Builder records the settings that it is given,
// and establish returns one end of a connected loopback UDP pair as the interface, a datagram a
// packet as on a tun; the other end, device, is the device's side of the interface. ShadowVpn adds
// protect to Robolectric's VpnService shadow: no other VPN routes this machine's traffic.
package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
	public static volatile String settings;
	public static volatile DatagramChannel device;
	/** The app closes their descriptors: kept, so that no cleaner closes those numbers again. */
	private static final List<DatagramChannel> INTERFACES = new ArrayList<>();

	@Implements(VpnService.class)
	public static class ShadowVpn extends ShadowVpnService {
		@Implementation
		protected boolean protect(DatagramSocket socket) {
			return true;
		}
	}

	@RealObject
	private VpnService.Builder builder;
	private String mSettings = "";

	private VpnService.Builder record(String setting) {
		mSettings += setting + " ";
		return builder;
	}

	@Implementation
	protected VpnService.Builder setMtu(int mtu) {
		return record("mtu " + mtu);
	}

	@Implementation
	protected VpnService.Builder addAddress(String address, int prefixLength) {
		return record("address " + address + "/" + prefixLength);
	}

	@Implementation
	protected VpnService.Builder addRoute(String address, int prefixLength) {
		return record("route " + address + "/" + prefixLength);
	}

	@Implementation
	protected VpnService.Builder addDnsServer(String address) {
		return record("dns " + address);
	}

	@Implementation
	protected ParcelFileDescriptor establish() throws Exception {
		InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		DatagramChannel iface = DatagramChannel.open().bind(loopback);
		DatagramChannel deviceSide = DatagramChannel.open().bind(loopback);
		iface.connect(deviceSide.getLocalAddress()).configureBlocking(false);
		deviceSide.connect(iface.getLocalAddress());
		synchronized (INTERFACES) {
			INTERFACES.add(iface);
		}
		Field fd = iface.getClass().getDeclaredField("fd");
		fd.setAccessible(true);
		settings = mSettings.trim();
		device = deviceSide;
		return new ParcelFileDescriptor(new ParcelFileDescriptor((FileDescriptor) fd.get(iface)));
	}
}
