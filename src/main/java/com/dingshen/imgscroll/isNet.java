/*
 * Reports whether the device has an active, connected network, and returns false when the
 * connectivity service or the active network info is missing.
 */
package com.dingshen.imgscroll;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class isNet {

	// 判断是否有可用的网络连接
	public boolean isNetwordAvaliable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
