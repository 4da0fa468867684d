// Stand-ins for the app's servers on this machine: the server-list HTTPS server on 127.0.0.1:443
// (stubs/hosts resolves vpn1.server.example here) serving the file of the setting "list", and the
// VPN server on loopback UDP port "port" (8000), which accepts the secret "secret" ("test"),
// assigns the tunnel's parameters and answers ICMP echo requests that come through the tunnel.
package host;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servers {
	public static volatile String listFile = System.getProperty("list", "stubs/host/servers.json");
	private static DatagramSocket vpn;

	public static synchronized void start() throws Exception {
		if (vpn != null)
			return;
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/host/server.p12"), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", exchange -> {
			try {
				byte[] body = Files.readAllBytes(Paths.get(listFile));
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (IOException e) {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		https.start();
		vpn = new DatagramSocket(Integer.getInteger("port", 8000), InetAddress.getLoopbackAddress());
		new Thread(Servers::serveVpn).start();
	}

	/** A datagram whose first byte is 0 is control (0 and the secret); any other is an IP packet. */
	private static void serveVpn() {
		byte[] secret = ("\0" + System.getProperty("secret", "test")).getBytes();
		byte[] parameters = "\0m,1400 a,10.0.0.2,32 r,0.0.0.0,0 d,10.0.0.1".getBytes();
		DatagramPacket packet = new DatagramPacket(new byte[32767], 32767);
		while (true) {
			try {
				packet.setLength(32767);
				vpn.receive(packet);
				byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
				byte[] answer = data[0] != 0 ? echoReply(data) : Arrays.equals(secret, data) ? parameters : null;
				if (answer != null)
					vpn.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The reply to an IPv4 ICMP echo request, or null for any other packet. */
	private static byte[] echoReply(byte[] request) {
		int header = (request[0] & 0x0F) * 4;
		if ((request[0] & 0xF0) != 0x40 || request[9] != 1 || request[header] != 8)
			return null;
		byte[] reply = request.clone();
		System.arraycopy(request, 12, reply, 16, 4);
		System.arraycopy(request, 16, reply, 12, 4);
		reply[header] = 0;
		setChecksum(reply, header, reply.length, header + 2);
		return reply;
	}

	/** Writes the Internet checksum of packet[from, to) at packet[at], at+1. */
	public static void setChecksum(byte[] packet, int from, int to, int at) {
		packet[at] = packet[at + 1] = 0;
		int sum = 0;
		for (int i = from; i < to; i += 2)
			sum += ((packet[i] & 0xFF) << 8) | (i + 1 < to ? packet[i + 1] & 0xFF : 0);
		sum = (sum & 0xFFFF) + (sum >> 16);
		sum = ~(sum + (sum >> 16));
		packet[at] = (byte) (sum >> 8);
		packet[at + 1] = (byte) sum;
	}
}
