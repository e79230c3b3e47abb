/*
 * Stand-in for the AMap location SDK's listener (the SDK needs a device and its maker's server, which can't be had
 * here): an Android LocationListener that also receives AMapLocation fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
