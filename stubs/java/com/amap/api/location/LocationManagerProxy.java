/*
 * Stand-in for the AMap location SDK's entry point (the SDK needs a device and its maker's server, which can't be had
 * here). It hands on to Android's LocationManager for the position (the SDK's "lbs" provider is the network
 * provider) and to android.location.Geocoder for the province, city and district, then calls the listener's
 * onLocationChanged(AMapLocation) on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				new Thread() {
					@Override
					public void run() {
						final AMapLocation fix = locate(location);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLocationChanged(fix);
							}
						});
					}
				}.start();
			}

			@Override
			public void onProviderDisabled(String name) {
				listener.onProviderDisabled(name);
			}

			@Override
			public void onProviderEnabled(String name) {
				listener.onProviderEnabled(name);
			}

			@Override
			public void onStatusChanged(String name, int status, Bundle extras) {
				listener.onStatusChanged(name, status, extras);
			}
		};
		listeners.put(listener, forward);
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, forward,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** The fix with its address, as far as the Geocoder finds one. */
	private AMapLocation locate(Location location) {
		AMapLocation fix = new AMapLocation(location);
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				fix.setAddress(address.getAdminArea(), address.getLocality(), address.getSubLocality(),
						address.getPostalCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fix;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
