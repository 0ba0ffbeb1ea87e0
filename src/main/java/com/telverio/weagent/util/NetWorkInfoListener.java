/*
 * Updates the network-status indicator on each broadcast: the device counts as online if either
 * the mobile or the Wi-Fi network is connected. When online it hides User.NetMention; otherwise it
 * shows it.
 */
package com.telverio.weagent.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkInfoListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo, for a network type the device lacks, counts as disconnected.
		if ((mobNetInfo != null && mobNetInfo.isConnected())
				|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
			User.NetMention.hideView();
		} else {
			User.NetMention.appearView();
		}
	}

}
