package com.selrabex.simplevpn;

import com.selrabex.simplevpn.IRemoteServiceCallback;

interface IRemoteService {
	void registerCallback(IRemoteServiceCallback cb);
	void unregisterCallback(IRemoteServiceCallback cb);
}
