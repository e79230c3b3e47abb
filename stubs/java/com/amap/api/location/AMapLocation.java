/*
 * Stand-in for the AMap location SDK's fix (the SDK needs a device and its maker's server, which can't be had here):
 * an Android Location with the province, city, district and area code that LocationManagerProxy looked up.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String province = "";
	private String city = "";
	private String district = "";
	private String adCode = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdCode() {
		return adCode;
	}

	void setAddress(String province, String city, String district, String adCode) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.adCode = adCode;
	}
}
