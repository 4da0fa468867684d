package com.selrabex.simplevpn;

interface IRemoteServiceCallback {
	void valueChanged(int value);
}
