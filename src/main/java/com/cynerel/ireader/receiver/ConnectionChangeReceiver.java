/*
 * On each connectivity broadcast, asks NetworkUtils for the current network type and posts a
 * NetworkObj on the default EventBus.
 */
package com.cynerel.ireader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cynerel.ireader.event.NetworkObj;
import com.cynerel.ireader.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkObj networkObj = new NetworkObj();

		// 事件类型与 NetworkUtils 返回的网络类型一一对应
		int networkType = NetworkUtils.getNetWorkType(context);
		// Only types 2 to 5 are copied into the event. Any other value leaves the NetworkObj type
		// unset.
		switch (networkType) {
		case 2:
			networkObj.setType(2);
			break;
		case 3:
			networkObj.setType(3);
			break;
		case 4:
			networkObj.setType(4);
			break;
		case 5:
			networkObj.setType(5);
			break;
		default:
			break;

		}

		// The event is posted even when no case matched.
		EventBus.getDefault().post(networkObj);
	}

}
