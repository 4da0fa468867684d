package com.selrabex.net;

import java.util.ArrayList;

/**
 * The server list as the server sends it: {"VPN": [[name, address, note, port, secret], ...]}.
 */
public class ServerInfoList {
	public ArrayList<ServerInfoItem> VPN;
}
