package com.selrabex.net;

import java.util.ArrayList;

/**
 * One server of the list, read from a JSON array of strings: name, address, note, port, secret.
 */
public class ServerInfoItem extends ArrayList<String> {
	public String getValue(int index) {
		return get(index);
	}
}
