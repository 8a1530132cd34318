/*
 * Registers and unregisters a caller-supplied BroadcastReceiver for connectivity-change broadcasts
 * on the context given at construction. Both calls do nothing when that context is null.
 */
package com.melmevio.waka.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkReceiverRegistrar {
	private Context context;

	public NetworkReceiverRegistrar(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new filter that matches only the connectivity-change action before registering.
	 */
	public void registerReceiver(BroadcastReceiver receiver) {
		if (context != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(receiver, intentFilter);
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		if (context != null && receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
}
